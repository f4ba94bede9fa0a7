/*
 * Covers the view with translucent black and, once digCircle has been called, cuts a transparent
 * circular hole at the given centre and radius.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class DigHoleView extends View {

	private Paint paint;
	/** 圆心坐标和半径 */
	private float x1, y1;
	private int radius;
	/**
	 * Stays 0 until digCircle runs, and onDraw draws nothing while it is 0.
	 */
	private int type = 0;
	private static final int CIRCLE = 1;
	private Context context;

	public DigHoleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.context = context;
		paint = new Paint();
		paint.setColor(0xFF000000);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}
	
	public void digCircle(float x, float y, int radius) {
		type = CIRCLE;
		this.x1 = x;
		this.y1 = y;
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (type != 0) {
			canvas.drawColor(0xBB000000);
			// DST_OUT with an opaque paint removes the fill where the circle is drawn, which
			// leaves the hole see-through.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			if (type == CIRCLE)
				canvas.drawCircle(x1, y1, radius, paint);
		}
	}
	
}
