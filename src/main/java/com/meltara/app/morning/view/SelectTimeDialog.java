/*
 * Bottom-sheet dialog for picking a date and time on six numeric wheels, taken in layout order as
 * year, month, day, hour, minute and second. Builder must run before show, since it inflates the
 * layout, wires the wheels, fills their adapters and creates the Dialog. A year or month change
 * rebuilds the day wheel to the right length. When a scroll ends, the selection snaps back to the
 * moment recorded by setBegins if it is not later than that moment. Confirming passes each wheel's
 * text and index to the listener and closes the dialog.
 */
package com.meltara.app.morning.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SelectTimeDialog {

    private Context context;

    /**
     * Wheel indexes of the moment captured by setBegins, in wheel order; they are the snap-back
     * target and setSelect's default.
     */
    private int[] begins = new int[6];
    /**
     * Epoch millis of that same moment, compared with the current selection in isShouldReset.
     */
    private long beginTime;
    /**
     * Cleared while any wheel scrolls, so a confirm tap in mid-scroll does nothing.
     */
    private boolean isCanSelect = true;

    private Dialog mDialog = null;
    private List<WheelView> wheelViews;
    private ISelectTimeDialogListener listener;

    /**
     * Opaque caller value, reachable through the dialog passed to selectResult so one listener can
     * tell dialogs apart.
     */
    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public SelectTimeDialog(Context context_, ISelectTimeDialogListener listener) {
        this.listener = listener;
        this.context = context_;
        wheelViews = new ArrayList<>();
    }

    public SelectTimeDialog Builder() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_time, null);
        // Stretches to the full display width; the window is pinned to the bottom-left further
        // down.
        view.setMinimumWidth(mDisplay.getWidth());
        TextView left = (TextView) view.findViewById(R.id.dialog_time_left);
        left.setTextColor(0xFFFF6162);
        TextView right = (TextView) view.findViewById(R.id.dialog_time_right);
        right.setTextColor(0xFFFF6162);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The left button closes without calling the listener.
                mDialog.dismiss();
            }

        });

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isCanSelect) {
                    // Reads the first six wheels, so the layout must hold at least six WheelView
                    // children in year-to-second order.
                    String[] selects = new String[6];
                    int[] postion = new int[6];
                    for (int i = 0; i < selects.length; i++) {
                        WheelView wv = wheelViews.get(i);
                        NumericWheelAdapter numericWheelAdapter = (NumericWheelAdapter) wv.getViewAdapter();
                        selects[i] = numericWheelAdapter.getItemText(wv.getCurrentItem())
                                .toString();
                        postion[i] = wv.getCurrentItem();
                    }
                    listener.selectResult(selects, postion, SelectTimeDialog.this);
                    mDialog.dismiss();
                }
               
            }

        });

        // Child order fixes each wheel's role and the tag the change listener switches on.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.whellView_lin);
        int count = linearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            wheelViews.add((WheelView) linearLayout.getChildAt(i));
        }
        for (int i = 0; i < count; i++) {
            WheelView wv = wheelViews.get(i);
            wv.setTag(i);
            wv.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                    isCanSelect = false;
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // If the settled selection is not later than beginTime, all wheels jump back
                    // to begins, which also recolours them. Otherwise only the wheel that moved is
                    // recoloured.
                    if (isShouldReset(begins)) {
                        setSelect(begins);
                    } else {
                        resetColors(wheel);
                    }
                    isCanSelect = true;
                }
            });
            wv.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                   // Only year (tag 0) and month (tag 1) affect the day count. The changing wheel
                   // is read from newValue and the other wheel from its current item.
                   int id = (Integer)wheel.getTag();
                	if(id == 0){
                		int year = Integer.parseInt(((NumericWheelAdapter) (wheelViews.get(0)).getViewAdapter()).getItemText(newValue).toString());
                        int month = Integer.parseInt(((NumericWheelAdapter) (wheelViews.get(1)).getViewAdapter()).getItemText(wheelViews.get(1).getCurrentItem()).toString());
                        int day = getLastDay(year, month);
                        setAdapter(day, wheelViews.get(2).getCurrentItem());
                	}else if(id == 1){
                		int year = Integer.parseInt(((NumericWheelAdapter) (wheelViews.get(0)).getViewAdapter()).getItemText(wheelViews.get(0).getCurrentItem()).toString());
                        int month = Integer.parseInt(((NumericWheelAdapter) (wheelViews.get(1)).getViewAdapter()).getItemText(newValue).toString());
                        int day = getLastDay(year, month);
                        setAdapter(day, wheelViews.get(2).getCurrentItem());
                	}
                }
            });
        }

        init();
        // The begin moment is recorded when the dialog is built, not when it is shown.
        setBegins();
        mDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        // Bottom-left gravity with zero offsets sits the sheet on the screen's bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Joins the wheel texts into the "yyyy-MM-dd HH:mm:ss" shape (every wheel but the year pads to
     * two digits with %02d), parses it, and returns true when that time is at or before beginTime.
     */
    private boolean isShouldReset(int[] begins) {
        String[] selects = new String[6];
        for (int i = 0; i < selects.length; i++) {
            WheelView wv = wheelViews.get(i);
            NumericWheelAdapter numericWheelAdapter = (NumericWheelAdapter) wv.getViewAdapter();
            selects[i] = numericWheelAdapter.getItemText(wv.getCurrentItem()).toString();
        }
        String select = String.format("%s-%s-%s %s:%s:%s", selects[0], selects[1], selects[2], selects[3], selects[4], selects[5]);
        long selecttime = getTime(select);
        return beginTime >= selecttime;

    }

    /**
     * Parses in the default time zone to epoch millis; a ParseException is printed, not thrown.
     */
    public long getTime(String user_time) {
        Long time = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(user_time);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Gregorian rule: 2024 and 2000 are leap years, but 1900 is not, because a century year must
     * also divide by 400.
     */
    private boolean isLeapYear(int year) {
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }


    /**
     * month is the 1-based wheel value, not its index; for example (2023, 2) gives 28 and (2024,
     * 2) gives 29.
     */
    private int getLastDay(int year, int month) {
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        } else {
            return 30;
        }
    }

    /**
     * Builds a range adapter for the wheel at the given index, passes record_select to
     * NumericWheelAdapter as is, and keeps five rows visible.
     */
    private void setAdapter(int minValue, int maxValue, int wheel, String format, int record_select) {
        NumericWheelAdapter ampmAdapter = new NumericWheelAdapter(context, minValue, maxValue, format, record_select);
        ampmAdapter.setItemResource(R.layout.wheel_text_item);
        ampmAdapter.setItemTextResource(R.id.text);
        wheelViews.get(wheel).setViewAdapter(ampmAdapter);
        wheelViews.get(wheel).setVisibleItems(5);
    }

    /**
     * Rebuilds the day wheel as 1..day and clamps the kept index to day - 1. For example, a
     * selected 31st (index 30) becomes index 27, the 28th, when moving to February of a non-leap
     * year.
     */
    private void setAdapter(int day, int currentItem) {
        NumericWheelAdapter ampmAdapter = new NumericWheelAdapter(context, 1, day, "%02d", currentItem > day - 1 ? day - 1 : currentItem);
        ampmAdapter.setItemResource(R.layout.wheel_text_item);
        ampmAdapter.setItemTextResource(R.id.text);
        wheelViews.get(2).setViewAdapter(ampmAdapter);
        wheelViews.get(2).setCurrentItem(currentItem > day - 1 ? day - 1 : currentItem);
        wheelViews.get(2).setVisibleItems(5);
    }

    private void init() {
        int currYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year wheel runs from the current year through 60 more, so index 0 is the current
        // year. The month wheel starts at 1 and the time wheels at 0.
        setAdapter(currYear, currYear + 60, 0, null, 0);
        setAdapter(1, 12, 1, "%02d", 0);
        setAdapter(0, 23, 3, "%02d", 0);
        setAdapter(0, 59, 4, "%02d", 0);
        setAdapter(0, 59, 5, "%02d", 0);
        // The day wheel starts sized for January of the year at the year wheel's current item, 31
        // days, until a year or month change rebuilds it.
        int lastDay = getLastDay(Integer.parseInt(((NumericWheelAdapter) (wheelViews.get(0)).getViewAdapter()).getItemText(wheelViews.get(0).getCurrentItem()).toString()), 1);
        setAdapter(lastDay, 0);
    }

    /**
     * show and dismiss do nothing before Builder has created the Dialog.
     */
    public SelectTimeDialog show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public SelectTimeDialog dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        return this;
    }

    public void setSelect(int[] pos) {
        // Passing null selects the begin moment; entries apply in wheel order, one per wheel.
        if (pos == null) pos = begins;
        int length = pos.length;
        for (int i = 0; i < length; i++) {
            ((NumericWheelAdapter) wheelViews.get(i).getViewAdapter()).setRecord_select(pos[i]);
            wheelViews.get(i).setCurrentItem(pos[i]);
            resetColors(wheelViews.get(i));
        }
    }

    public void setBegins() {
        // Values are wheel indexes, not field values. 0 is the current year. Calendar.MONTH is
        // 0-based, so it already equals the index on a 1..12 wheel. The day is shifted by one for
        // a wheel starting at 1. Hour, minute and second equal their indexes on wheels starting at
        // 0.
        begins[0] = 0;
        begins[1] = Calendar.getInstance().get(Calendar.MONTH);
        begins[2] = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        begins[3] = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        begins[4] = Calendar.getInstance().get(Calendar.MINUTE);
        begins[5] = Calendar.getInstance().get(Calendar.SECOND);
        beginTime = new Date().getTime();
    }

    /**
     * Resets text colors.
     */
    private void resetColors(WheelView wv) {
        // Darkens every row the adapter holds whose text equals the current item's text and greys
        // the others.
        NumericWheelAdapter numericWheelAdapter = (NumericWheelAdapter) wv.getViewAdapter();
        List<TextView> textViews = numericWheelAdapter.getTextViews();
        int length = textViews.size();
        for (int i = 0; i < length; i++) {
            TextView tv = textViews.get(i);
            if (tv.getText().toString().equals(numericWheelAdapter.getItemText(wv.getCurrentItem())))
                tv.setTextColor(0xFF020202);
            else
                tv.setTextColor(0xFFA2A2A2);
        }
    }

    public interface ISelectTimeDialogListener {
        /**
         * select holds each wheel's displayed text and pos its index, both in year-to-second
         * order.
         */
        void selectResult(String[] select, int[] pos, SelectTimeDialog dialog);
    }



}
