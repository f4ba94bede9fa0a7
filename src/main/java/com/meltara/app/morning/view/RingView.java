/*
 * Draws a static ring chart sized from the canvas height: a filled white disc with a three-colour
 * ring along its inner edge. Both paints are built once in the constructors and reused on every
 * draw.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class RingView extends View {

    private Paint mBottomPaint;
    private Paint mTopPaint;
    private int ringWidth = 30;

    public RingView(Context context) {
        super(context);
        initPaints();
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        mBottomPaint = new Paint();
        mBottomPaint.setColor(Color.WHITE);
        mBottomPaint.setStyle(Paint.Style.FILL);
        mBottomPaint.setAntiAlias(true);

        mTopPaint = new Paint();
        mTopPaint.setStyle(Paint.Style.STROKE);
        mTopPaint.setStrokeWidth(ringWidth);
        mTopPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //底部白色实心圆
        int radius = canvas.getHeight() / 2;
        // Shifts the origin right by one radius, so the disc and the arcs, which share the centre
        // (radius, radius), appear at x = 2 * radius.
        canvas.translate(radius, 0);
        canvas.drawCircle(radius, radius, radius, mBottomPaint);

        //绘制圆弧
        RectF rectF = new RectF(ringWidth / 2, ringWidth / 2, canvas.getHeight() - ringWidth / 2, canvas.getHeight() - ringWidth / 2);

        mTopPaint.setColor(0xFFEC8F2B);
        // Angles start at three o'clock and run clockwise. Sweeps of 180, 100 and 80 starting at
        // 0, 180 and 280 close the full 360 degrees without overlap.
        canvas.drawArc(rectF,0,180,false,mTopPaint);

        mTopPaint.setColor(0xFF4EAF5D);
        canvas.drawArc(rectF,180,100,false,mTopPaint);

        mTopPaint.setColor(0xFF45B4E6);
        canvas.drawArc(rectF,280,80,false,mTopPaint);

    }

    private List<DataBean> data;

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Plain mutable holder pairing a float amount with a colour int.
     */
    public static class DataBean {
        private float money;
        private int color;

        public DataBean(float money, int color) {
            this.money = money;
            this.color = color;
        }

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
