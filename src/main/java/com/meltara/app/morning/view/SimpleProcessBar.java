/*
 * Draws a horizontal progress bar: a fully rounded track in dstColor across the whole view, then a
 * fill in srcColor from the left edge out to percent of the width. The start overloads store
 * colors and the fraction and request a redraw. onDraw rebuilds both shapes from the current
 * canvas size on each pass.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 简单进度条
 */
public class SimpleProcessBar extends View {

    public int srcColor = 0xFFFE8E8E;
    public int dstColor = 0xFFFAFAFA;
    /**
     * Fraction of the width to fill; start only accepts values from 0 to 1.
     */
    public float percent = 0.0f;

    public SimpleProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ///禁止硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Targets outside 0 to 1 are ignored with no redraw, so the bar keeps its previous fraction.
     */
    public void start(float target) {
        if (target < 0.0f || target > 1.0f) {
            return;
        }
        this.percent = target;
        invalidate();
    }
    public void start(float target, int percent) {
        // The second argument becomes srcColor before the range check, so it sticks even when
        // target is rejected, but it is only drawn on a later redraw.
        this.srcColor = percent;
        start(target);
    }
    public void start(float target, int percent, int dstColor) {
        this.srcColor = percent;
        this.dstColor = dstColor;
        start(target);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);  ///消除锯齿
        paint.setDither(true);  ///防抖动
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(dstColor);  /// 设置底色
        paint.setStyle(Paint.Style.FILL);  ///设置画实心,不描边

        ///创建圆角矩形
        Path dstPath = new Path();
        RectF dstRect = new RectF(0, 0, width, height);
        // A radius of height/2 (integer division) turns both ends into semicircles; a view 21
        // pixels high gets radius 10.
        dstPath.addRoundRect(dstRect,
                new float[]{height/2, height/2, height/2, height/2, height/2, height/2, height/2, height/2},
                Path.Direction.CCW
        );
        canvas.drawPath(dstPath, paint);

        paint.setColor(srcColor);
        paint.setStyle(Paint.Style.FILL);
        /// 设置Xfermode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Path srcPath = new Path();
        RectF oval = new RectF(0, 0, width*percent, height);
        // Only the first and last radius pairs (top-left, bottom-left) are rounded, so the fill
        // has a rounded start and a square end; a 200-pixel view at 0.25 is filled to x = 50.
        srcPath.addRoundRect(oval, new float[]{height/2, height/2, 0, 0, 0, 0, height/2, height/2}, Path.Direction.CCW);
        canvas.drawPath(srcPath, paint);
    }
}
