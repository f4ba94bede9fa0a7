/*
 * Draws a filled, semi-transparent black triangle pointing up, its apex on the top edge 15 dp in
 * from the right and its base 10 dp wide along the bottom.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.meltara.app.morning.util.DensityUtils;

/**
 * 三角形view
 */

public class TriangleView extends View {

    private Context mContext;
    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();
        int color = 0xbb000000;
        paint.setColor(color);

        int width = canvas.getWidth()- DensityUtils.dp2px(mContext,15);
        int height = canvas.getHeight();
        //创建一个三角形的路径
        Path path = new Path();
        // If dp2px gives 45 for 15 and 15 for 5 on a 300-pixel-wide canvas, the apex is at x 255
        // and the base runs from 240 to 270.
        path.moveTo(width-DensityUtils.dp2px(mContext,5), height);  //起点
        path.lineTo(width, 0);
        path.lineTo(width+DensityUtils.dp2px(mContext,5), height);
        canvas.drawPath(path, paint);
    }

}
