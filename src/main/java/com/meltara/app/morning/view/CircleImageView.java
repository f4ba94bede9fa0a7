/*
 * Draws the image through a shader instead of ImageView's own drawing. onDraw turns the drawable
 * into a bitmap with toBitmap, setupShader fits that bitmap to the padded content area, and a
 * circle is filled with the shader paint. The shader is cached against the drawable and the
 * content size, and is rebuilt only when one of them changes. invalidateDrawable clears that cache
 * so a drawable that redraws itself is rasterised again.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to the largest centred circle, scaled to fill it
 * (centre crop).
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * Drawable and content size the current shader was built for; together they decide whether
     * onDraw must rebuild it.
     */
    private Drawable mShaderDrawable;
    private int mShaderWidth;
    private int mShaderHeight;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // super.onDraw is never called, so with no drawable or no room inside the padding the view
        // stays blank.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
            Bitmap bitmap = toBitmap(drawable, width, height);
            if (bitmap == null) {
                return;
            }
            setupShader(bitmap, width, height);
            mShaderDrawable = drawable;
            mShaderWidth = width;
            mShaderHeight = height;
        }
        // The radius comes from the shorter side: a 200 x 100 content area gives radius 50,
        // centred 100 and 50 px inside the padding.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mBitmapPaint);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // A drawable that changes its own content (for example a transition) is redrawn.
        if (dr == mShaderDrawable) {
            mShaderDrawable = null;
        }
        super.invalidateDrawable(dr);
    }

    private void setupShader(Bitmap bitmap, int width, int height) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale;
        float dx = 0;
        float dy = 0;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // Cross-multiplying compares aspect ratios without division. For a 400 x 200 bitmap in a
        // 100 x 100 area, 40000 > 20000, so the bitmap is scaled by 0.5 to fit the height, and dx
        // = (100 - 200) / 2 = -50 centres the overflow.
        if (bw * height > width * bh) {
            scale = height / (float) bh;
            dx = (width - bw * scale) * 0.5f;
        } else {
            scale = width / (float) bw;
            dy = (height - bh * scale) * 0.5f;
        }
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
