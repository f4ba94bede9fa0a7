/*
 * Dims the whole view except a circular hole over a target view, outlines the hole in white and
 * draws a guide image below it. One of the two init methods must run first; they record the hole
 * position, the guide resource and the container, then set isReady so onDraw starts drawing.
 * Tapping anywhere removes the overlay from that container.
 */
package com.meltara.app.morning.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;

public class CommonGuide extends View {
    private Paint mPaint;
    private Path mPath;
    private Context mContext;
    private boolean isReady;
    private int[] location = new int[2];
    private ViewGroup view = null;
    private int drawRes;
    private int width;
    private int displayWidth;

    public CommonGuide(Context context) {
        this(context, null);
    }

    public CommonGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        isReady = false;
        // Path clipping with Region.Op.DIFFERENCE is not supported on hardware-accelerated
        // canvases on older platform versions, so the view is drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays on screen when no container was given through init.
                if (view != null) {
                    view.removeView(CommonGuide.this);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady) {
            canvas.save();
            mPath.reset();
            // The circle's diameter is the given width. Its centre is half that width right of
            // location[0], level with location[1]; integer division floors odd widths, e.g. 101
            // gives radius 50.
            mPath.addCircle(location[0] + width / 2, location[1], width / 2, Path.Direction.CCW);
            // Clipping out the circle leaves the hole undimmed while the rest of the view is
            // covered.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
            canvas.drawColor(0xaa000000);

            //画字
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawRes);
            // The image is scaled to 240dp, centred across the display width and drawn 50dp below
            // the circle centre.
            canvas.drawBitmap(initBitmapSize(bitmap), (displayWidth - DensityUtils.dp2px(mContext, 240)) / 2, location[1] + DensityUtils.dp2px(mContext, 50), mPaint);

            //画圈
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
            // Only the decoded resource is released. It is decoded again on every draw.
            bitmap.recycle();
        }
    }

    public void init(View view, int width, int drawRes, ViewGroup viewGroup) {
        // Screen coordinates of the target's top-left corner, so the hole is centred horizontally
        // on a target of the given width and vertically on its top edge.
        view.getLocationOnScreen(location);
        this.view = viewGroup;
        this.drawRes = drawRes;
        this.width = width;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        isReady = true;
        invalidate();
    }

    public void initWidthRect(View view, int width, int drawRes, ViewGroup viewGroup) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Puts the circle's right edge on the target's visible right edge, and its centre at the
        // target's vertical middle less the height from MyUtil.getTopBarHeight.
        location[0] = rect.right - width;
        // The context must be an Activity, or this cast throws.
        location[1] = rect.top + view.getHeight() / 2 - MyUtil.getTopBarHeight((Activity) mContext);
        this.view = viewGroup;
        this.drawRes = drawRes;
        this.width = width;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        isReady = true;
        invalidate();
    }

    private Bitmap initBitmapSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = DensityUtils.dp2px(mContext, 240);
        int newHeight = DensityUtils.dp2px(mContext, 190);
        // Width and height are scaled independently to 240 × 190 dp, so the image's aspect ratio
        // is not kept.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newBitmap;
    }
}
