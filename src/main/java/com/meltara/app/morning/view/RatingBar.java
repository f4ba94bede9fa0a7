package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Read-only row of five stars. setRating fills that many stars from the left; a fraction fills
 * part of a star, so 3.6 shows three full stars and 60% of the fourth. Stars are as tall as the
 * view (16dp when the height is wrap_content).
 */
public class RatingBar extends View {

    private static final int NUM_STARS = 5;
    private static final int DEFAULT_STAR_DP = 16;
    private static final int SPACING_DP = 4;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private float mRating = 0;
    private int mStarSize;
    private int mSpacing;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mStarSize = (int) (DEFAULT_STAR_DP * density + 0.5f);
        mSpacing = (int) (SPACING_DP * density + 0.5f);
        mEmptyPaint.setColor(0xffdddddd);
        mFillPaint.setColor(0xffffb400);
    }

    /** 星级，取值 0 到 5，超出时按边界显示 */
    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : mStarSize + getPaddingTop() + getPaddingBottom();
        int star = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int width = star * NUM_STARS + mSpacing * (NUM_STARS - 1) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        if (size <= 0) {
            return;
        }
        buildStar(size);
        float x = getPaddingLeft();
        float y = getPaddingTop();
        for (int i = 0; i < NUM_STARS; i++) {
            canvas.save();
            canvas.translate(x, y);
            canvas.drawPath(mStarPath, mEmptyPaint);
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, size * fill, size);
                canvas.drawPath(mStarPath, mFillPaint);
            }
            canvas.restore();
            x += size + mSpacing;
        }
    }

    /** 五角星路径，外接于 size×size 的方框 */
    private void buildStar(float size) {
        mStarPath.reset();
        float cx = size / 2f;
        float cy = size / 2f + size * 0.05f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float px = cx + (float) (r * Math.cos(angle));
            float py = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(px, py);
            } else {
                mStarPath.lineTo(px, py);
            }
        }
        mStarPath.close();
    }
}
