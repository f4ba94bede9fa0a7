/*
 * Draws a filled line chart of money values, with the chart height derived from the canvas width
 * (width / 1.4). setData stores the series and requests a redraw. Each onDraw rebuilds the paint
 * and plot corners in init; getMax then finds max and total, and savePoint writes each entry's
 * screen x and y into its own map. draw paints a white background, Y labels at quarters of max, a
 * few X labels from "data", the filled area, the line and the dots. Entries must hold "money" as a
 * Double and "data" as a String.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 折线图
 */
public class ChartView extends View {
	private Context context;
	/**
	 * The same red is used twice: opaque for the line and dots, and with alpha 0xAA for the
	 * translucent fill.
	 */
	public static final int  POINT_COLOR = 0xFFEB4B20,  SURFACE_COLOR = 0xAAEB4B20;

	
	private Paint paint;
	private Canvas  canvas;
	
	/**
	 * Holds the same map objects as data, not copies, so the "x" and "y" keys also appear in the
	 * caller's list.
	 */
	private ArrayList<HashMap<String, Object>>  point;
	// 数据格式  x, y, money, data
	private ArrayList<HashMap<String, Object>>  data;
	private HashMap<String, Object>  map;
	
	private int  type;
	/**
	 * Plot corners: (x1,y1) is top-left, (x2,y2) top-right, (x3,y3) bottom-left (the origin) and
	 * (x4,y4) bottom-right.
	 */
	private float x1, y1, x2,y2,x3,y3,x4,y4;
	private float  width;
	private float  height;
	/**
	 * x_cell is the horizontal step for X labels, and y_time is their text baseline.
	 */
	float  x_cell;
	float  y_time;
	private double  max = 0;
	private double total = 0;
	private String[] title1 = {"总金额：","总交易笔数：","卡券核销量：", "收入金额：", "成功订单笔数："};
	private String[] title2 = {" 元", " 笔", " 笔"," 元", " 笔", };
	
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		init() ;
		if (data.size() > 0) {
			draw();
		}
	}

	/**
	 * 设置绘制的数据类型和数据源
	 */
	public void setData(int type, ArrayList<HashMap<String, Object>>  data) {
		this.type = type;
		this.data = data;
		// An empty list is still stored but triggers no redraw, and onDraw skips draw for it.
		if (data.size() > 0) {
			invalidate();
		}
	}
	
	private void draw() {
		paint.setColor(0xffffffff);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		
		paint.setColor(Color.parseColor("#AAAAAA"));
		paint.setTextAlign(Paint.Align.RIGHT);
		// The text size is a quarter of the left margin; a width of 1000 gives x1 150 and 37.5px
		// text.
		paint.setTextSize(x1/4);
		// 绘制Y轴数据
		canvas.drawText(getFormatNumber(max * 1.0),  x3  - 20,  (0.0f*((y3-y1)/4.0f) + y1) , paint);
		canvas.drawText(getFormatNumber(max * 0.75),  x3  - 20,  (1.0f*((y3-y1)/4.0f) + y1) , paint);
		canvas.drawText(getFormatNumber(max * 0.5),  x3  - 20,  (2.0f*((y3-y1)/4.0f) + y1) , paint);
		canvas.drawText(getFormatNumber(max * 0.25),  x3  - 20,  (3.0f*((y3-y1)/4.0f) + y1) , paint);
		canvas.drawText("0",  x3  - 20,  (4.0f*((y3-y1)/4.0f) + y1) , paint);
		
		// 绘制X轴数据
		paint.setTextAlign(Paint.Align.CENTER);
		for(int i = 0; i < data.size(); i++){
			// Index 1 is always labelled. Up to 7 entries also label the middle; under 35 also
			// label the quarter indices with integer division, so 30 entries give 1, 7, 15 and 21.
			if (i == 1) {
				map = data.get(i);
				canvas.drawText(map.get("data") + "", x3 + x_cell*i , y_time , paint);
			}else if (data.size() <= 7 && i == data.size()/2) {
				map = data.get(i);
				canvas.drawText(map.get("data") + "", x3 + x_cell*i , y_time , paint);
			}else if (data.size() < 35 && (i == data.size()/4 || i == data.size()/2 || i == data.size()/4*3)) {
				map = data.get(i);
				canvas.drawText(map.get("data") + "", x3  + x_cell*i , y_time , paint);
			}
		}

		paint.setTextAlign(Paint.Align.RIGHT);
		// The last entry is labelled right-aligned at the last point so the text stays inside the
		// view; its "data" must be a String for this cast.
		map = data.get(data.size() - 1);
		canvas.drawText((String)map.get("data"), x3  + x_cell*(data.size() - 1)  , y_time , paint);
		
		
		
		// 绘制填充面
		paint.setColor(SURFACE_COLOR);
		Path p = new Path();
		// The path runs from the origin through every point to the bottom-right corner; the
		// default fill style fills the area under the line.
		p.moveTo(x3, y3);
		for (int i=0; i<point.size(); i++) {
			map = point.get(i);
			p.lineTo(Float.parseFloat(map.get("x")+""), Float.parseFloat(map.get("y")+""));
		}
		p.lineTo(x4, y4);
		
		canvas.drawPath(p, paint);
		
		// 绘制折线
		paint.setStrokeWidth(6);
		paint.setColor(POINT_COLOR);
		for (int i=0; i<point.size()-1; i++) {
			map = point.get(i);
			HashMap<String, Object> map1 = point.get(i+1);
			
			canvas.drawLine(Float.parseFloat(map.get("x")+""), Float.parseFloat(map.get("y")+""), 
					Float.parseFloat(map1.get("x")+""), Float.parseFloat(map1.get("y")+""),  paint);
		}
		
		// 绘制外圆
		paint.setColor(0xffffffff);
		// A white radius-8 circle with a radius-6 coloured circle on top leaves a 2px white ring
		// around each point.
		for (int i=0; i<point.size(); i++) {
			map = point.get(i);
			canvas.drawCircle(Float.parseFloat(map.get("x")+""), Float.parseFloat(map.get("y")+""), 8,  paint);
		}
		
		// 绘制内圆
		paint.setColor(POINT_COLOR);
		for (int i=0; i<point.size(); i++) {
			map = point.get(i);
			canvas.drawCircle(Float.parseFloat(map.get("x")+""), Float.parseFloat(map.get("y")+""), 6,  paint);
		}
		
	
		
		
	}
	
	// 储存点坐标
	private void savePoint() {
		// The divisor is at least 1, so a single entry puts its one point at x3.
		float x_ = (x4 -x3) / Math.max(data.size() - 1, 1);
		float y_  = (float) ((y3 - y1) / max);
		// With max 0 the scale would not be finite, so every point is put on the baseline.
		if (max == 0) y_ = 0;
		point = new ArrayList<HashMap<String, Object>>();
		for (int i=0; i<data.size(); i++) {
			map = data.get(i);
			map.put("x", x3 + i*x_);
			// For width 700: y1 40, y3 460 and max 100 give 4.2px per unit, so money 50 lands at y
			// 250.
			map.put("y", y3 - y_*(Double) map.get("money"));
			point.add(map);
		}
	}
	
	// 最大值点
	private void getMax() {
		x_cell = (x4-x1) / Math.max(data.size() - 1, 1);
		// Baseline halfway between the axis and the bottom of the chart area, pushed down 26px.
		y_time = (y3 + height) /2 + 26;
		total = 0;
		max = 0;
		for (HashMap<String, Object> m :data) {
			// This cast needs a Double; any other number type throws ClassCastException.
			double f = (Double) m.get("money");
			total += f;
			max = f > max ? f : max;
		}
		
	}

	// 格式化坐标轴数值
	public String getFormatNumber(double n) {
		// Types 0 and 3 keep fewer decimals as n grows (12.3456 → "12.35", 1234.5 → "1235.0");
		// other types truncate (7.9 → "7").
		return type == 0 || type == 3 ? 
				(n < 1 ? Math.round(n * 10000) / 10000f + "" : n <  10 ? Math.round(n * 1000) / 1000f + "" : n < 100 ? Math.round(n * 100) / 100f + "" 
					  : n < 1000 ? Math.round(n * 10) / 10f + "" : (float) Math.round(n) + "") 
				: "" + (int)n;
	}
	
	public ArrayList<HashMap<String, Object>> getPoint() {
		return point;
	}
	
	private void init() {
		paint  = new Paint();
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);//抗锯齿
		paint.setDither(true);//防抖动
		
		width = canvas.getWidth();
		// The height comes from the canvas width, not from the view's measured height.
		height = (float) (width/1.4);
		
		x1 = (float) (width * 0.15);
		y1 = 40;
		x2 = width - 30;
		y2 = y1;
		x3 = x1;
		y3 = height - 40;
		x4 = width - 30;
		y4 = y3;
		
		
		// With no data, a single zero entry with an empty label lets the scaling run and draw a
		// flat chart.
		if (data == null) {
			data = new ArrayList<HashMap<String, Object>>();
			map = new HashMap<String, Object>();
			map.put("data", "");
			map.put("money", 0.0);
			data.add(map);
		}

		// getMax must run first because savePoint scales by max.
		getMax();
		savePoint();
		
	}
}
