package com.meltara.app.morning.activity.merchant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.meltara.app.morning.util.DensityUtils;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * The scanner's view finder. It keeps the library's mask and corner border (colours set through
 * setBorderColor/setLaserColor, shape through setSquareViewFinder) and replaces the blinking
 * centre laser with a line that sweeps from the top of the frame to the bottom and starts over.
 * CustomViewFinderScannerActivity subclasses it and overrides drawLaser/drawViewFinderBorder.
 */
public class CustomerViewFinder extends ViewFinderView {

    /**
     * Redraw interval of the laser, in ms.
     */
    private static final long ANIMATION_DELAY = 20L;

    /**
     * Current top of the laser line in px; -1 until the first draw.
     */
    private int laserTop = -1;

    public CustomerViewFinder(Context context) {
        super(context);
    }

    public CustomerViewFinder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawLaser(Canvas canvas) {
        Rect framingRect = getFramingRect();
        if (framingRect == null) {
            return;
        }
        int lineHeight = Math.max(1, DensityUtils.dp2px(getContext(), 2));
        int step = Math.max(1, DensityUtils.dp2px(getContext(), 2));
        // Starts over at the top once the line has passed the bottom edge of the frame.
        if (laserTop < framingRect.top || laserTop + lineHeight > framingRect.bottom) {
            laserTop = framingRect.top;
        }
        canvas.drawRect(framingRect.left + lineHeight, laserTop, framingRect.right - lineHeight,
                laserTop + lineHeight, mLaserPaint);
        laserTop += step;
        // Only the frame area is invalidated, so the mask is not redrawn more than needed.
        postInvalidateDelayed(ANIMATION_DELAY, framingRect.left, framingRect.top,
                framingRect.right, framingRect.bottom);
    }
}
