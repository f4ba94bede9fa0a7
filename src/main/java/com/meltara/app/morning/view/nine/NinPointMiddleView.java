/*
 * Overlay that draws the gesture path from the centers in point_List, taken in the order given by
 * order_list. In mode 2 it also draws a trailing line to the latest finger position. One drawLines
 * overload replaces both lists and the other only the finger coordinates; both set the mode and
 * request a redraw.
 */
package com.meltara.app.morning.view.nine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NinPointMiddleView extends View {
	private Paint paint;
	private List<Point> point_List = new ArrayList<>();
	private List<Integer> order_list;
	/**
	 * x and y hold the last finger position, and type decides whether the trailing line is drawn.
	 */
	private int x, y, type;
	public NinPointMiddleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setColor(Color.parseColor("#359DF5"));
		paint.setStrokeWidth(3f);// 设置线的宽度
		paint.setAntiAlias(true);
		paint.setDither(true);


		if(order_list != null){
			// Starting at 1 joins item i-1 to item i, so order [0,4,8] draws two lines, 0 to 4 and
			// 4 to 8, and fewer than two indices draw nothing.
			for(int i =1;i<order_list.size();i++){
				int m = order_list.get(i-1); //这个m是前一个圆圈
				int n = order_list.get(i);	//这个n是后一个圆圈
				//画线是按顺序来画的；所以一定要用这个order_list到point_list里面去取；
				canvas.drawLine(point_List.get(m).x, point_List.get(m).y, point_List.get(n).x, point_List.get(n).y, paint);
			}
			//type==2 表示手指正在滑动，需要从最后一个点连线到当前触摸位置
			if(type == 2 && order_list.size() > 0){
				Point last_point = point_List.get(order_list.get(order_list.size()-1));
				canvas.drawLine(last_point.x, last_point.y, x, y, paint);  //从point_list里面取出座标数据；
			}
			
		}
	}
	
	public void drawLines(List<Point> point_List , List<Integer> order_list,int type){
		this.point_List = point_List;
		this.order_list = order_list;
		this.type = type;
		invalidate();  //刷新；之后每次draw都要去执行OnDraw方法；来实现动画效果；
	}
	
	public void drawLines(int x,int y,int type){
		this.x = x;
		this.y = y;
		this.type = type;
		invalidate();
	}
}
