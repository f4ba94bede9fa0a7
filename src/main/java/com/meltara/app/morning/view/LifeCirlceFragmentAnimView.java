/*
 * Animates text labels moving across the view. Each restart call queues a label with a start and
 * an end point, and startAnim launches a one-second accelerating ValueAnimator for every label not
 * yet started. The evaluator interpolates both the position and the text size between the shared
 * startSize and endSize; each frame stores the result on the label and redraws. onDraw paints
 * every label that has a position. When its animation ends, a label is removed and the callback
 * passed with it is invoked.
 */
package com.meltara.app.morning.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;

public class LifeCirlceFragmentAnimView extends View {
	public interface AnimationEndListener{
		public void end();
	}
	private Paint paint;
	/**
	 * These are shared by all running labels. The evaluator reads them on every frame, so a later
	 * restart also changes the size of labels still moving.
	 */
	public int startSize = 0; //动画 开始值
	public int endSize = 0;   //动画 结束值
	private ArrayList<AnimationData> list = new ArrayList<AnimationData>();
	class AnimationData {
		public Point endPoint;
		public Point point;
		public Point startPoint;
		/**
		 * Set once an animator has been created, so later startAnim calls skip this label.
		 */
		public boolean hasStart = false;
		public String TextString = "";
	}
	public static class Point {

		private float textSize;
		private float x;
		private float y;


		public float getTextSize() {
			return textSize;
		}
		public void setTextSize(float textSize) {
			this.textSize = textSize;
		}

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		
		@Override
		public String toString() {
			return "Point{" +
					"textSize=" + textSize +
					", x=" + x +
					", y=" + y +
					'}';
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}
	}


	public LifeCirlceFragmentAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 创建画笔
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
    }

    public class PointEvaluator implements TypeEvaluator {

		public Object evaluate(float fraction, Object startValue, Object endValue) {
			Point startPoint = (Point) startValue;
			Point endPoint = (Point) endValue;
			// Linear interpolation on the already-interpolated fraction. A start of (0,100) and an
			// end of (200,0) at fraction 0.5 give (100,50), and sizes 20 to 40 give 30.
			float x = startPoint.getX() + fraction * (endPoint.getX() - startPoint.getX());
			float y = startPoint.getY() + fraction * (endPoint.getY() - startPoint.getY());

			Point point = new Point(x,y);
			float textSize = startSize + fraction*(endSize - startSize);

			point.setTextSize(textSize);
			return point;
		}
	}
	private void startAnim(final LifeCirlceFragmentAnimView.AnimationEndListener l){
		for(final AnimationData data:list){
			//防止重复启动动画
			if(!data.hasStart) {
				ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), data.startPoint, data.endPoint);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setDuration(1000);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// point stays null until the first frame, and onDraw skips the label until
						// then.
						data.point = (Point) animation.getAnimatedValue();
						invalidate();
					}
				});
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						list.remove(data);
						invalidate();
						// l must not be null; it is the listener from the startAnim call that
						// launched this label.
						l.end();
					}
				});
				anim.start();
				data.hasStart = true;
			}

		}
	}

	public void restart(String textString, int startSize, int endSize, int x1, int y1, int x2, int y2, LifeCirlceFragmentAnimView.AnimationEndListener l){
		this.startSize = startSize;
		this.endSize = endSize;
		AnimationData data = new AnimationData();
		data.TextString = textString;
		data.startPoint = new Point(x1,y1);
		data.endPoint = new Point(x2,y2);
		list.add(data);
		startAnim(l);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for(AnimationData data:list){
			if(data.point!=null){
				paint.setTextSize(data.point.getTextSize());
				// With left alignment, x is the left edge of the text and y is its baseline.
				canvas.drawText(data.TextString, data.point.getX(), data.point.getY(), paint);
			}
		}
	}

}
