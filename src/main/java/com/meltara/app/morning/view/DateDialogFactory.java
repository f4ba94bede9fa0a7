package com.meltara.app.morning.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Date picking dialog built on DateDialog. Dates after today cannot be picked. The callback
 * gets a 1-based month.
 */
public class DateDialogFactory {

    private DateDialog dateDialog;

    public Dialog getTimeDialog(Context context, final IDateDialogListener listener) {
        dateDialog = new DateDialog(context, 0, System.currentTimeMillis(),
                new DateDialog.IDateDialogListener() {
                    @Override
                    public void selectTime(int year, int month, int day, String time) {
                        if (listener != null)
                            listener.selectTime(year, month, day);
                    }
                });
        return dateDialog;
    }

    /** 隐藏最近一次创建的日期选择器中的日菜单（按月选择） */
    public void hintDayMenu() {
        if (dateDialog != null)
            dateDialog.hintDayMenu();
    }

    public interface IDateDialogListener {
        /**
         * @param month 1-12
         */
        void selectTime(int year, int month, int day);
    }
}
