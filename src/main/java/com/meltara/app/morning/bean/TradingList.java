/*
 * Collects Trading entries with a positive percent and lays them end to end around a circle,
 * assigning id, start angle and sweep, with the first entry centred on 90 degrees. sort makes a
 * chosen entry first, and getWhichClicked maps a point in the ring back to an index.
 */
package com.meltara.app.morning.bean;

import java.util.ArrayList;

public class TradingList {
    /**
     * After sort this holds the chosen entry's angle from before recomputation, so it can differ
     * from getStartAngle().
     */
    private float start;
    private int number = 0;
    private ArrayList<Trading> list = new ArrayList<Trading>();

    public TradingList() {

    }

    /**
     * Entries with percent 0 or below are dropped. Example: adding 40 then 35 gives starts 18 and
     * 162 and sweeps 144 and 126, so the first slice spans 18 to 162 around 90.
     */
    public void add(Trading t) {
        if (t.percent <= 0) {
            return;
        }
        t.id = this.number;
        if (this.number == 0) {
            t.startAngle = (25 - t.percent / 2) / 100 * 360;
            start = t.startAngle;
        } else {
            float s = list.get(this.number - 1).sweepAngle;
            t.startAngle = list.get(number - 1).startAngle + s;
        }
        t.sweepAngle = t.percent / 100 * 360;
        this.number++;
        this.list.add(t);
    }

    /**
     * Rotates ids so poistion becomes 0, reorders by id and recomputes every angle; four entries
     * with poistion 2 end up in old order 2, 3, 0, 1. poistion must be a valid index.
     */
    public void sort(int poistion) {
        start = list.get(poistion).startAngle;
        for (int i = 0; i < list.size(); i++) {
            Trading t = list.get(i);
            t.id = (t.id + (this.number - poistion)) % this.number;
        }

        ArrayList<Trading> l = new ArrayList<Trading>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < this.number; j++) {
                Trading t = list.get(j);
                if (t.id == i) {
                    l.add(t);
                    break;
                }
            }
        }
        this.list = l;

        //重新修正start_angle
        for (int i = 0; i < this.number; i++) {
            Trading t = this.list.get(i);
            if (i == 0) {
                t.startAngle = (25 - t.percent / 2) / 100 * 360;
            } else {
                float s = this.list.get(i - 1).sweepAngle;
                t.startAngle = this.list.get(i - 1).startAngle + s;
            }
            t.sweepAngle = t.percent / 100 * 360;
        }
    }

    /**
     * x and y are measured from the circle's centre; -1 means the point lies outside the open ring
     * r/2 < distance < r or on no slice.
     */
    public int getWhichClicked(float x, float y, float r) {
        int whichClicked = -1;
        if (!(x * x + y * y > r / 2 * (r / 2) && x * x + y * y < r * r)) {
            return whichClicked;
        }
        float end_angle;
        // Negating acos for y > 0 puts (0, 15) at -90, then 270, and (0, -15) at 90; the int cast
        // truncates before normalising.
        if (y > 0) {
            end_angle = (int) (-Math.acos(x / Math.sqrt(x * x + y * y)) / Math.PI * 180);
        } else {
            end_angle = (int) (Math.acos(x / Math.sqrt(x * x + y * y)) / Math.PI * 180);
        }
        end_angle = (360 + end_angle) % 360;

        for (int i = 0; i < this.list.size(); i++) {
            Trading t = this.list.get(i);
            float start = t.startAngle;
            float end = t.startAngle + t.sweepAngle;
            // Ranges may pass 360 or drop below 0, hence the ±360 tests: with slices 18 to 162,
            // 162 to 288 and 288 to 378, angle 10 matches as 370, giving index 2.
            if ((end_angle >= start && end_angle <= end) || (360 + end_angle >= start && 360 + end_angle <= end)
                    || (end_angle - 360 >= start && end_angle - 360 <= end)) {
                whichClicked = i;
                break;
            }
        }

        return whichClicked;
    }

    /**
     * Throws on an empty list, unlike get, which returns null.
     */
    public float getStartAngle() {
        return this.list.get(0).startAngle;
    }

    public Trading get(int position) {
        Trading trading = null;
        if (this.list.size() > 0) {
            trading = this.list.get(position);
        }
        return trading;
    }

    public int size() {
        return this.list.size();
    }

    public float getStart() {
        return this.start;
    }
}
