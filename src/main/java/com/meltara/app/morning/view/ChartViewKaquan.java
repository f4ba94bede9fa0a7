/*
 * Draws a horizontal bar chart with one row per entry and the largest value on top. setData sorts
 * the list and requests a redraw. onDraw derives the plot geometry from the canvas width and calls
 * Draw. Draw first has savePoint compute the pixels-per-unit scale and each row's start point,
 * then draws names, values and bars from those points. An entry whose number is zero keeps its row
 * slot but draws nothing.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.meltara.app.morning.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChartViewKaquan extends View {
    private List<KaquanData> data;
    private Paint paint;
    private int x0, y0, widthPicture, height, average, width;
    private List<Point> points;
    public final int HEIGHT = 26;
    private int[] colors = {0xfff55656, 0xff578eea, 0xfff98145, 0xffc373f6, 0xff7fdb3c, 0xff18b4ed, 0xff18b4ed, 0xffeb2c2c, 0xffd85b2a,0xff9c56b9};
    private Canvas canvas;
    private Context context;

    public ChartViewKaquan(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        //初始化
        width = canvas.getWidth();
        // Bars start at 19.16% of the canvas width and may span 63.985% of it; on a 1080 px canvas
        // that gives x0 = 206 and widthPicture = 691. Rows start 23dp down and are 26dp apart.
        x0 = (int) (width * 0.1916);
        y0 = DensityUtils.dp2px(context, 23);
        widthPicture = (int) (width * 0.63985);
        height = DensityUtils.dp2px(context, 26);
        if (data != null) {
            Draw();
        }
    }

    private void Draw() {
        //保存坐标
        savePoint(data);
        //画名字
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff838383);
        paint.setTextSize(DensityUtils.sp2px(context, 14));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect rect = new Rect();
        // A three-character sample gives the label block width and the text height used to centre
        // labels and values on each row.
        paint.getTextBounds("啊啊啊", 0, 3, rect);
        float tiwidth = rect.width();
        float tiheight = rect.height();
        for (int i = 0; i < data.size(); i++) {
            KaquanData kaquanData = data.get(i);
            if(kaquanData.number!=0){
                // Labels are centre-aligned half a sample width plus 12dp left of the bar start,
                // which puts them in the left margin. Adding half the text height to the row y
                // lines them up with the bar's middle.
                canvas.drawText(kaquanData.name, points.get(i).x - tiwidth / 2 - DensityUtils.dp2px(context, 12), points.get(i).y + tiheight / 2, paint);
            }
        }
        //画数值
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DensityUtils.sp2px(context, 12));
        paint.setColor(0xff272727);
        for (int i = 0; i < data.size(); i++) {
            KaquanData kaquanData = data.get(i);
            if(kaquanData.number!=0){
                // Each value is written 5dp past the end of its bar, that is, x0 plus average
                // times the number.
                canvas.drawText("" + kaquanData.number, points.get(i).x + average * data.get(i).number + DensityUtils.dp2px(context, 5), points.get(i).y + tiheight / 2, paint);
            }
        }
        //画图形
        for (int i = 0; i < data.size(); i++) {
            // Colours repeat every ten rows.
            paint.setColor(colors[i % 10]);
            KaquanData kaquanData = data.get(i);
            if(kaquanData.number!=0){
                // Bars fill 60% of the row height, centred on the row y, and are 2 px longer than
                // average times the number. With average 13, a value of 20 gives 262 px.
                canvas.drawRect(points.get(i).x, points.get(i).y - height * 3 / 10, points.get(i).x + average * kaquanData.number + 2, points.get(i).y + height * 3 / 10, paint);
            }
        }
    }

    //保存坐标
    private void savePoint(List<KaquanData> data) {
        // After setData's sort the first entry is the largest, so it maps to the full
        // widthPicture. Integer division floors the scale, e.g. 691 / 50 = 13 px per unit. An
        // empty list or a zero top value falls back to 5 px per unit, so there is no division by
        // zero.
        if(data.isEmpty() || data.get(0).number==0){
            average=5;
        }else{
            average = widthPicture / data.get(0).number;
        }
        points = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Row i starts at y0 plus i row heights.
            points.add(new Point(x0, y0 + height * i));
        }
        if (this.data.size() > 0) {
            invalidate();
        }
    }

    //重置数值
    public void setData(List<KaquanData> data1) {
        // Sorts the caller's own list in place, descending by number. Collections.sort is stable,
        // so equal numbers keep their given order.
        Collections.sort(data1, new Comparator<KaquanData>() {
            @Override
            public int compare(KaquanData lhs, KaquanData rhs) {
                return lhs.number > rhs.number ? -1 : (lhs.number == rhs.number ? 0 : 1);
            }
        });
        this.data = data1;
        invalidate();
    }

    public static class KaquanData {
        public String name;
        public int number;
    }
}
