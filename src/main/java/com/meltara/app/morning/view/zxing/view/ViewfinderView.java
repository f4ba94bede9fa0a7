/*
 * Repaints itself every 20 ms for as long as CameraManager.get() returns a manager; when it is
 * null, onDraw returns before scheduling the next redraw. Points reported from the decode thread
 * gather in a list under the view's lock; each draw takes the whole list and puts an empty one in
 * its place, so a point is shown for a single frame. Point coordinates are scaled from the scan
 * box in preview space to the scan box on screen.
 */
package com.meltara.app.morning.view.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.meltara.app.morning.view.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the scan box, marks the box corners,
 * runs a scan line down the box and shows the points the decoder has noticed. It draws nothing
 * until CameraManager has been set up.
 */
public final class ViewfinderView extends View {

    /**
     * With the line step of 2 dp per redraw this sets the scan line speed, about 100 dp per
     * second.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xff5bbb00;
    private static final int POINT_COLOR = 0xc0ffbd21;
    /**
     * Points beyond this many between two draws are dropped.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Out of range on purpose, so the first draw puts the line at the box top.
     */
    private int laserTop = -1;
    /**
     * Replaced rather than cleared under the lock, so onDraw can iterate the list it took without
     * holding the lock.
     */
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        Rect frame = manager == null ? null : manager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setColor(MASK_COLOR);
        // Four bands around the box; the side bands end and the bottom band starts at bottom + 1,
        // and the right band at right + 1, so the box's edge pixels stay unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Corner marks.
        int length = (int) (16 * density);
        int thick = (int) (3 * density);
        paint.setColor(FRAME_COLOR);
        // Each corner gets two bars inside the box, length by thick: at density 2 that is 32 by 6
        // pixels.
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        // Scan line moving down the box.
        int step = Math.max(1, (int) (2 * density));
        // Restarts at the top once the line would pass the bottom: with top 622, bottom 1297 and
        // step 4, it moves 622, 626, and so on up to 1294, then back to 622.
        if (laserTop < frame.top || laserTop > frame.bottom - step) {
            laserTop = frame.top;
        } else {
            laserTop += step;
        }
        int margin = (int) (4 * density);
        // The line is at least 1 px tall and inset by margin on both sides.
        canvas.drawRect(frame.left + margin, laserTop, frame.right - margin, laserTop + Math.max(1, (int) density * 2), paint);

        // Possible result points, given in the scan box's preview coordinates.
        Rect previewFrame = manager.getFramingRectInPreview();
        List<ResultPoint> points;
        // Swapping under the lock hands this draw every point gathered so far while the decode
        // thread keeps adding to the new list.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        if (previewFrame != null && !points.isEmpty()) {
            // Max(1) avoids dividing by zero; a 450-wide preview box shown as a 675-wide screen
            // box gives scaleX 1.5.
            float scaleX = frame.width() / (float) Math.max(1, previewFrame.width());
            float scaleY = frame.height() / (float) Math.max(1, previewFrame.height());
            paint.setColor(POINT_COLOR);
            for (ResultPoint point : points) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY,
                        3 * density, paint);
            }
        }

        // Only the box region is invalidated, and the delayed call keeps the animation going.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** 清除上次扫描留下的点并重绘 */
    public void drawViewfinder() {
        // Dropping the points before invalidate keeps the last scan's marks out of the next frame.
        synchronized (this) {
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        invalidate();
    }

    /** 解码时发现的可能结果点（可在解码线程调用） */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            // Called from the decode thread, hence the lock shared with onDraw and drawViewfinder.
            if (possibleResultPoints.size() < MAX_POINTS) {
                possibleResultPoints.add(point);
            }
        }
    }
}
