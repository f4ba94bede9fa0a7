package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread badge. It draws nothing until setNumber gives a count above 0 (a filled pill with the
 * count in white, "99+" above 99) or setEmptyString asks for a plain dot. The fill is red unless
 * setColor says otherwise.
 */
public class RedPointTextView extends TextView {

    private static final int MODE_NONE = 0;
    private static final int MODE_DOT = 1;
    private static final int MODE_NUMBER = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMode = MODE_NONE;

    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(0xffff3b30);
        mPaint.setStyle(Paint.Style.FILL);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText("");
    }

    /** 圆点颜色 */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** 显示数字；0 及以下不显示 */
    public void setNumber(int number) {
        if (number <= 0) {
            mMode = MODE_NONE;
            setText("");
        } else {
            mMode = MODE_NUMBER;
            setText(number > 99 ? "99+" : String.valueOf(number));
        }
        invalidate();
    }

    /** 只显示一个不带文字的圆点 */
    public void setEmptyString() {
        mMode = MODE_DOT;
        setText("");
        invalidate();
    }

    /** 把本视图的左上角移到父布局中的 (left, top) */
    public void setLocationLeftTop(int left, int top) {
        setX(left);
        setY(top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMode == MODE_NONE) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (mMode == MODE_DOT) {
            canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
            return;
        }
        if (w <= h) {
            canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
        } else {
            mRect.set(0, 0, w, h);
            canvas.drawRoundRect(mRect, h / 2f, h / 2f, mPaint);
        }
        super.onDraw(canvas);
    }
}
