/*
 * Draws a highlight for one point of a series: a translucent rounded panel showing that point's
 * label and formatted value, plus a ring marking the point. setData stores the series and a type
 * that selects the value caption, and move picks the point nearest a given x. Each onDraw rebuilds
 * the paint and plot box from the canvas width, finds the series maximum and writes every entry's
 * pixel position into its own map. It draws the panel only once move has set a positive x. Each
 * entry's "money" must hold a Double, and its "data" is the label.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartViewOver extends View {
    private ArrayList<HashMap<String, Object>> dataArrayList;
    private ArrayList<HashMap<String, Object>> pointaArrayList;
    private HashMap<String, Object> data;
    private HashMap<String, Object> point;
    private Paint paint;
    private float width, height;        //宽、高

    //四个坐标；1--左顶点；2--右顶点；3--左底点；4--右底点
    private float x1, y1, x2, y2;
    private float x3, y3, x4, y4;
    private float x_cell;//x坐标之间的单位距离

    //曲线画布属性
    private double max = 0;
    private Canvas canvas;

    /**
     * x is the last position passed to move; its starting value of -1 means nothing is
     * highlighted. i is the selected index.
     */
    private float x = -1;
    private int i = 0;
    private int type;
    /**
     * Captions are indexed by type, so type must be 0 to 4.
     */
    private String[] names = {"交易金额:", "交易笔数:", "卡券核销量:", "收入金额", "成功订单笔数"};

    private Context context;

    public ChartViewOver(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void move(float sx) {
        x = sx;
        if (x > x1 - 10) {
            // Truncation gives the cell to the left, and the index moves up once the distance past
            // that cell's x reaches half a cell. With x1 = x3 = 162 and x_cell = 222, sx = 300
            // gives 0 first; 300 - 0 - 162 = 138 is not below 111, so i becomes 1.
            i = (int) ((sx - x1) / x_cell);
            if (sx - x_cell * i - x3 < x_cell / 2) {
            } else {
                i++;
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        //初始化基本信息
        init();
        //画选中点的显示板
        if (x > 0 && i < dataArrayList.size()) {
            float pointX, pointY, left, top;
            data = dataArrayList.get(i);
            point = pointaArrayList.get(i);
            //初始化坐标
            pointX = Float.parseFloat(point.get("x").toString());
            pointY = Float.parseFloat(point.get("y").toString());
            // By default the panel is 200 px wide and spans from 163 px to 30 px above the point.
            left = pointX - 100;//左边
            top = pointY - 163;//上边
            float right = pointX + 100;//右边
            float bottom = pointY - 30;//下边

            //点位于上半部分时，显示板放在点的下方
            if (pointY < (y1 + y3) / 2) {
                left = pointX - 100;
                top = pointY + 30;
                right = pointX + 100;
                bottom = pointY + 163;
            }
            //点靠近左右边缘时，调整显示板的水平位置
            if (pointX < x1 + 50) {
                // Near the left edge the panel is centred on x1. Near the right edge it is pinned
                // 30 px inside the canvas.
                left = x1 - 100;
                right = x1 + 100;
            } else if (pointX > width - 200) {
                left = width - 230;
                right = width - 30;
            }
            //画显示板
            paint.setColor(Color.parseColor("#ECECEC"));
            paint.setAlpha(150);
            RectF rectF = new RectF(left, top, right, bottom);// 设置个新的长方形
            canvas.drawRoundRect(rectF, 40, 40, paint);//第二个参数是x半径，第三个参数是y半径
            paint.setColor(Color.parseColor("#757575"));
            paint.setTextSize(25);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label sits at one third of the panel height, and the caption plus value sit at
            // three quarters.
            canvas.drawText(data.get("data").toString(), (left + right) / 2, top + (bottom - top) / 3, paint);
            paint.setColor(0xffeb4b20);
            paint.setTextSize(25);
            canvas.drawText(names[type] + getFormatNumber((double) data.get("money")), (left + right) / 2, top + (bottom - top) / 4 * 3, paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
            // A white disc of radius 20 under an orange disc of radius 15 leaves a 5 px white ring
            // around the point.
            canvas.drawCircle(pointX, pointY, 20, paint);
            paint.setColor(0xffeb4b20);
            canvas.drawCircle(pointX, pointY, 15, paint);
        }
    }

    private void init() {
        //画笔
        paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setDither(true);
        pointaArrayList = new ArrayList<>();
        width = canvas.getWidth();
        // Plot height follows the width at a 1 : 1.4 ratio; on a 1080 px canvas the box runs from
        // x 162 to 1050 and from y 40 to about 731.
        height = (float) (width / 1.4);
        //设置四个顶点的坐标；x是长，y是高
        x1 = (float) (width * 0.15);
        y1 = 40;
        x2 = width - 30;
        y2 = y1;
        x3 = x1;
        y3 = height - 40;
        x4 = width - 30;
        y4 = y3;
        // With no data set, a single entry with an empty label and 0.0 keeps the later steps
        // working on a non-empty list.
        if (dataArrayList == null) {
            dataArrayList = new ArrayList<>();
            data = new HashMap<>();
            data.put("data", "");
            data.put("money", 0.0);
            dataArrayList.add(data);
        }
        getMax();
        savePoint();
    }

    private void savePoint() {
        // A single entry gets no spacing and sits at the left edge.
        float dx = dataArrayList.size() > 1 ? (x4 - x3) / (dataArrayList.size() - 1) : 0;
        float dy = (float) ((y3 - y1) / max);
        // With a zero maximum the double division gives infinity, so dy is zeroed and every point
        // lies on the bottom edge. Otherwise, with max 100, a value of 50 lands at y3 - 345.7.
        if (max == 0) {
            dy = 0;
        }
        pointaArrayList = new ArrayList<>();
        for (int i = 0; i < dataArrayList.size(); i++) {
            HashMap<String, Object> hashMap = dataArrayList.get(i);
            // The positions are written into the caller's maps, so the point list holds the same
            // map objects as the data list.
            hashMap.put("x", x3 + i * dx);
            hashMap.put("y", y3 - dy * (double) hashMap.get("money"));
            pointaArrayList.add(hashMap);
        }
    }

    private void getMax() {
        // The spacing uses at least one gap, which keeps one entry from dividing by zero.
        x_cell = (x4 - x1) / Math.max(dataArrayList.size() - 1, 1);
        max = 0;
        for (HashMap<String, Object> hashMap : dataArrayList) {
            // The cast from Object to double only succeeds when "money" holds a Double.
            max = (double) hashMap.get("money") > max ? (double) hashMap.get("money") : max;
        }
    }

    public void setData(int type, ArrayList<HashMap<String, Object>> dataArrayList1) {
        this.type = type;
        dataArrayList = dataArrayList1;
        invalidate();
    }

    public String getFormatNumber(double number) {
        // For types 0 and 3 the decimal places depend on magnitude: four below 1, three below 10,
        // two below 100, one below 1000, and none beyond that. For example, 12.3456 rounds 1234.56
        // to 1235 and prints 12.35. Any other type truncates toward zero to an int.
        return type == 0 || type == 3 ?
                number < (double) 1 ? "" + (float) Math.round(number * 10000) / 10000 :
                        number < (double) 10 ? "" + (float) Math.round(number * 1000) / 1000 :
                                number < (double) 100 ? "" + (float) Math.round(number * 100) / 100 :
                                        number < 1000 ? "" + (float) Math.round(number * 10) / 10 : "" + (float) Math.round(number)
                : "" + (int) number;
    }
}
