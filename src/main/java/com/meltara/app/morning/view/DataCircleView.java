/*
 * Draws an animated pie chart of a TradingList on a transparent surface, with a small icon on each
 * slice, a white centre disc and a total label. setData stores the data and calls init, which
 * starts a timer that redraws with a growing sweep until the full circle is shown. While clicks
 * are allowed, a touch on a slice reorders the list and a second timer rotates the chart toward
 * the list's new start angle, then reports the position to the listener on the UI thread. Both
 * timers call drawRectF, which draws every frame from the shared fields, and cancelTimer stops all
 * drawing.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.meltara.app.morning.bean.Trading;
import com.meltara.app.morning.bean.TradingList;
import com.meltara.app.morning.util.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DataCircleView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Running start angle during one frame: each slice begins where the previous one ended.
	 */
	private float sss;
	/**
	 * Grows by 12 per frame and is not reset in setData, so once it reaches 360 a later draw timer
	 * shows the full circle at once.
	 */
	private int totalAngle = 0;
	private SurfaceHolder holder;
	private TradingList list;
	private String total = "";
	/* 画布实例 */
	private Canvas mCanvas;
	/* 画笔实例 */
	private Paint mPaint;
	private Timer drawTimer, moveTimer;
	private float radius;
	private float x0, y0;
	private int height, width;
	/**
	 * Cleared while the rotation runs, so touches are ignored until the rotation ends and sets it
	 * back to true.
	 */
	private boolean canClick = false;
	private int position;
	/**
	 * Angle the rotation animation is currently drawn from, stepped toward the list's start angle.
	 */
	private float start;
	private OnCircleItemClickListener onCircleItemClickListener;
	private DrawTimerTask drawTimerTask;
	private MoveTimerTask moveTimerTask;

	public DataCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);

	}

	/**
	 * Must run after list is set, because the draw task reads it on the timer thread.
	 */
	public void init() {
		holder = getHolder();
		drawTimer = new Timer();
		mPaint = new Paint();
		mPaint.setColor(0xFF0000FF);
		mPaint.setAntiAlias(true);
		drawTimerTask = new DrawTimerTask();
		// Starts after 150 ms and repeats every 1 ms; each run draws one frame.
		drawTimer.schedule(drawTimerTask, 150, 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && canClick) {
			// Coordinates relative to the chart centre with y pointing up, the form handed to
			// getWhichClicked along with the radius.
			float x = event.getX() - x0;
			float y = y0 - event.getY();
			position = list.getWhichClicked(x, y, radius);
			// A negative position is treated as a miss and changes nothing.
			if (position >= 0) {
				list.sort(position);
				start = list.getStart();
				cancelTimer();
				// A new Timer is needed because cancelTimer has just cancelled the old one, and a
				// cancelled Timer cannot schedule again.
				moveTimer = new Timer();
				moveTimer.schedule(new MoveTimerTask(), 200, 1);
				canClick = false;
			}
		}
		return true;
	}

	class DrawTimerTask extends TimerTask {
		@Override
		public void run() {
			if (null == list) {
				drawTimer.cancel();
			} else {
				// Frames at 0, 12, …, 348 degrees make 30 partial draws, then one full draw before
				// the timer stops.
				if (totalAngle < 360) {
					drawRectF(totalAngle, list.getStart());
					totalAngle += 12;
				} else {
					drawRectF(360, list.getStart());
					cancelTimer();
				}
			}
		}
	}

	class MoveTimerTask extends TimerTask {
		@Override
		public void run() {
			float start1 = list.getStartAngle();
			// Example: start 350 and target 10 differ by 340, so start becomes -10; steps of 8
			// give -2, then 6, which is within 10 of the target and snaps to 10.
			if (Math.abs(start - start1) > 180)
				start -= 360;
			try {
				if (start < start1) {
					drawRectF(360, start);
					start += 8;
				} else if (start > start1) {
					drawRectF(360, start);
					start -= 8;
				}
				// The tolerance of 10 exceeds the step of 8, so the animation stops instead of
				// stepping past the target back and forth.
				if (Math.abs(start - start1) <= 10) {
					drawRectF(360, start1);
					// The timer runs off the UI thread, so the listener is posted to run on it.
					post(new Runnable() {
						@Override
						public void run() {
							if (onCircleItemClickListener != null) {
								onCircleItemClickListener
										.OnItemSelected(position);
							}
						}
					});
					cancelTimer();
					canClick = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				cancelTimer();
			}
		}
	}

	private void drawRectF(float totalAngle, float startAngle) {
		mCanvas = holder.lockCanvas();
		try {
			height = mCanvas.getHeight();
			width = mCanvas.getWidth();
			RectF mRectF = new RectF(width / 2 - radius, 0, width / 2 + radius,
					height);
			radius = height / 2;
			x0 = width / 2;
			y0 = height / 2;
			sss = startAngle;
			// Each slice's sweep is scaled by totalAngle/360; for example a 90° slice drawn at
			// totalAngle 180 covers 45°.
			for (int i = 0; i < list.size(); i++) {
				Trading data = list.get(i);
				mPaint.setColor(data.getColor());
				mCanvas.drawArc(mRectF, sss, data.sweepAngle * totalAngle
						/ 360, true, mPaint);
				float middleAngle = 0;
				middleAngle = sss + data.sweepAngle * totalAngle / 360 / 2;

				// drawArc measures clockwise with y down, while drawImage uses counter-clockwise
				// math angles, so the angle is negated; 90° (bottom) becomes -90°, and 270° (top)
				// becomes 90°.
				if (middleAngle > 180) {
					middleAngle = 360 - middleAngle;
				} else {
					middleAngle = -middleAngle;
				}
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						data.getLittleImageId());
				drawImage(bitmap, middleAngle);
				sss += data.sweepAngle * totalAngle / 360;
			}
			// The white disc at 3/5 of the radius covers the slice centres and turns the pie into
			// a ring; the label goes 22 dp above centre and the total 22 dp below.
			mPaint.setColor(0xFFFFFFFF);
			mCanvas.drawCircle(x0, y0, radius * 3 / 5, mPaint);

			mPaint.setColor(0xFF999999);
			mPaint.setTextSize(DensityUtils.sp2px(getContext(), 14));
			mPaint.setTextAlign(Paint.Align.CENTER);
			mCanvas.drawText("交易总量", x0, y0 - DensityUtils.dp2px(getContext(), 22), mPaint);

			mPaint.setColor(0xFF333333);
			mPaint.setTextSize(DensityUtils.sp2px(getContext(), 25));
			mCanvas.drawText(total, x0, y0 + DensityUtils.dp2px(getContext(), 22), mPaint);

		} catch (Exception e) {
		} finally {
			// The canvas is posted only if lockCanvas returned one; exceptions raised while
			// drawing are swallowed.
			if (mCanvas != null)
				holder.unlockCanvasAndPost(mCanvas);
		}
	}

	public void drawImage(Bitmap bitmap, float middleAngle) {
		Rect dst = new Rect();
		int width = 30;
		int height = 35;
		// The icon centre sits at 4/5 of the radius, midway across the ring between the 3/5 disc
		// and the edge, in a fixed 30×35 pixel box.
		int picX = (int) (x0 + radius * 4 / 5 * Math.cos(middleAngle
				/ 180 * Math.PI));
		int picY = (int) (y0 - radius * 4 / 5 * Math.sin(middleAngle
				/ 180 * Math.PI));
		int l = picX - width / 2;
		int t = picY - height / 2;
		dst.left = l;
		dst.top = t;
		dst.right = l + width;
		dst.bottom = t + height;
		mCanvas.drawBitmap(bitmap, null, dst, null);
	}

	/**
	 * Running timers are stopped before the fields are replaced, so no old task keeps drawing with
	 * the new list.
	 */
	public void setData(String total, TradingList list, boolean canClick,
			OnCircleItemClickListener l) {
		cancelTimer();
		this.canClick = canClick;
		this.total = total;
		this.list = list;
		this.onCircleItemClickListener = l;
		init();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cancelTimer();
	}

	/**
	 * Cancels timers and tasks if they exist; they cannot be reused afterwards, so init and
	 * onTouchEvent create new ones.
	 */
	public void cancelTimer() {
		if (drawTimer != null)
			drawTimer.cancel();
		if (moveTimer != null)
			moveTimer.cancel();
		if (drawTimerTask != null)
			drawTimerTask.cancel();
		if (moveTimerTask != null)
			moveTimerTask.cancel();
	}

	public interface OnCircleItemClickListener {
		void OnItemSelected(int position);

	}

}
