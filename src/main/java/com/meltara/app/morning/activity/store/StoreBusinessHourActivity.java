/*
 * Lets the user pick opening and closing times from a TimeDialog and returns them as zero-padded
 * "HH:mm" strings. Each row opens the dialog with that row's last chosen hour and minute.
 * selectTime stores the choice by tag, reformats the row, and has setEndtimeMsg add the 次日 prefix
 * to the end time when it is not later than the start time. The right button strips that prefix
 * before returning startTime and endTime.
 */
package com.meltara.app.morning.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.TimeDialog;

public class StoreBusinessHourActivity extends BaseActivity implements TimeDialog.ITimeDialogSelect {

    private ListViewItem endtimeItem;
    private ListViewItem starttimeItem;

    private TimeDialog timeDialog;

    /**
     * Tags passed to TimeDialog.show and echoed back to selectTime to tell which row is being set.
     */
    public int DIALOG_START_TIME = 1;
    public int DIALOG_END_TIME = 2;

    /**
     * Index 0 is the start time and index 1 the end time; entries stay null until a time is
     * chosen, and those nulls are what show receives on the first open.
     */
    private Integer[] hours = new Integer[2];
    private Integer[] minutes = new Integer[2];

    public StoreBusinessHourActivity() {
        super(R.layout.activity_store_business_hour);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("营业时间");
        mTitleBar.setRightText("完成");
        timeDialog = new TimeDialog(mContext, this);
    }

    @Override
    protected void setEvent() {
    }

    @Override
    public void rightClick(View v) {
        if (!isTvEmpty(starttimeItem.getValueTv(), "请选择开始营业时间")
                && !isTvEmpty(endtimeItem.getValueTv(), "请选择结束营业时间")) {
            Intent intent = new Intent();
            intent.putExtra("startTime", starttimeItem.getValueText());
            // The next-day prefix is for display only; for example, "次日02:00" is returned as
            // "02:00".
            intent.putExtra("endTime", endtimeItem.getValueText().replaceAll("次日", ""));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initView() {
        endtimeItem = (ListViewItem) findViewById(R.id.store_business_endtime);
        starttimeItem = (ListViewItem) findViewById(R.id.store_business_starttime);
    }

    @Override
    protected void setListener() {
        endtimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timeDialog.isShowing()) {
                    timeDialog.show(hours[1], minutes[1], DIALOG_END_TIME);
                }
            }
        });
        starttimeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timeDialog.isShowing()) {
                    timeDialog.show(hours[0], minutes[0], DIALOG_START_TIME);
                }
            }
        });
    }

    @Override
    public void selectTime(int hour, int minute, int tag) {
        if (tag == DIALOG_START_TIME) {
            hours[0] = hour;
            minutes[0] = minute;
            // For example, hour 9 and minute 5 format as "09:05"; the zero padding makes string
            // order in setEndtimeMsg match clock order.
            starttimeItem.setValueText(String.format("%02d:%02d", hour, minute));
            setEndtimeMsg();
        }

        if (tag == DIALOG_END_TIME) {
            hours[1] = hour;
            minutes[1] = minute;
            endtimeItem.setValueText(String.format("%02d:%02d", hour, minute));
            setEndtimeMsg();
        }
    }

    /**
     * 结束时间不晚于开始时间时，标记为次日
     */
    private void setEndtimeMsg() {
        if (!TextUtils.isEmpty(endtimeItem.getValueText())) {
            // The prefix is stripped first so repeated calls never double it.
            String endTime = endtimeItem.getValueText().replaceAll("次日", "");
            // Compares the zero-padded strings: start "22:00" with end "02:00" gives >= 0 and
            // shows "次日02:00", while start "09:00" with end "18:00" shows "18:00". Equal times
            // also count as next day.
            if (starttimeItem.getValueText().compareTo(endTime) >= 0) {
                endtimeItem.setValueText("次日" + endTime);
            } else {
                endtimeItem.setValueText(endTime);
            }
        }
    }
}
