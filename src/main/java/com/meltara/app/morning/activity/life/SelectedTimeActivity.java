/*
 * Lets the user pick a year from two fixed choices and a start and end date inside that year, then
 * returns all three to the calling screen. init reads the earlier values from the intent, and
 * initView styles the rows and falls back to today and tomorrow when either date is missing.
 * initDialog builds both date pickers limited to the chosen year and is run again on each year tap
 * so the limits follow the year. One shared Calendar takes every picked date before it is
 * formatted into startTime or endTime. The title bar's right button checks the order of the two
 * dates and sends them back.
 */
package com.meltara.app.morning.activity.life;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.DateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectedTimeActivity extends BaseActivity {
    private CommonItem startTimeCommonItem;
    private CommonItem endTimeCommonItem;
    private CommonItem year2017CommonItem;
    private CommonItem year2016CommonItem;
    /**
     * Shared by the default dates and both picker callbacks, so it holds whichever date was set
     * last; each set is formatted straight away, and nothing else reads it.
     */
    private Calendar calendar;
    private String startTime;
    private String endTime;
    /**
     * The year taps only set "2016" or "2017", but the intent may carry any other text.
     */
    private String currentYear;
    private final String YEAR_2016 = "2016";
    private final String YEAR_2017 = "2017";
    private DateDialog startDialog;
    private DateDialog endDialog;


    public SelectedTimeActivity() {
        super(R.layout.activity_select_time);
    }

    @Override
    protected void init() {
        year2016CommonItem = (CommonItem) findViewById(R.id.year_2016);
        year2017CommonItem = (CommonItem) findViewById(R.id.year_2017);
        endTimeCommonItem = (CommonItem) findViewById(R.id.endTimeCommonItem);
        startTimeCommonItem = (CommonItem) findViewById(R.id.startTimeCommonItem);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        currentYear = getIntent().getStringExtra("currentYear");
        // A missing or empty year falls back to "2017".
        if (TextUtils.isEmpty(currentYear)) {
            currentYear = YEAR_2017;
        }
    }

    @Override
    protected void initView() {
        calendar = Calendar.getInstance();
        mTitleBar.setTitleText("请选择日期");
        mTitleBar.setRightText("确定");
        // The row matching currentYear gets -10237665 as its text colour and the other row gets
        // -869915098; the click handlers swap the same pair.
        year2016CommonItem.setLeftText(YEAR_2016, 16, YEAR_2016.equals(currentYear) ? -10237665 : -869915098)
                .setRightImage(R.drawable.select_year_paress)
                .setBottomDividerVisable(true)
                .setTopDividerVisable(true)
                .setPaddingg(0, 13, 0, 13)
                .setBackgroundColor(-1);
        year2017CommonItem.setLeftText(YEAR_2017, 16, YEAR_2017.equals(currentYear) ? -10237665 : -869915098)
                .setRightImage(R.drawable.select_year_paress)
                .setBottomDividerVisable(true)
                .setTopDividerVisable(true)
                .setPaddingg(0, 13, 0, 13)
                .setBackgroundColor(-1);
        // A year from the intent that is neither choice leaves both tick images hidden.
        if (YEAR_2016.equals(currentYear)) {
            year2016CommonItem.setRightImageVisable(true);
            year2017CommonItem.setRightImageVisable(false);
        } else if (YEAR_2017.equals(currentYear)) {
            year2016CommonItem.setRightImageVisable(false);
            year2017CommonItem.setRightImageVisable(true);
        }
        startTimeCommonItem.setLeftText("起始时间", 15, -869915098)
                .setRightText(TextUtils.isEmpty(startTime) ? "请选择开始时间" : startTime, 16, -862941040)
                .setBottomDividerVisable(true)
                .setTopDividerVisable(true)
                .setPaddingg(0, 13, 0, 13)
                .setBackgroundColor(-1);

        endTimeCommonItem.setLeftText("结束时间", 15, -869915098)
                .setRightText(TextUtils.isEmpty(endTime) ? "请选择结束时间" : endTime, 16, -862941040)
                .setBottomDividerVisable(true)
                .setTopDividerVisable(true)
                .setPaddingg(0, 13, 0, 13)
                .setBackgroundColor(-1);
        // If either date is missing, both are replaced: day D becomes the start and D+1 the end,
        // with the last day of a month rolling to day 1 of the next. The rows keep the hint text
        // set above. calendar is left on the end day.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            startTime = getYyyyMmDd(calendar);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endTime = getYyyyMmDd(calendar);
        }
    }

    @Override
    protected void setEvent() {
        initDialog();
    }


    @Override
    protected void setListener() {
        year2016CommonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding the dialogs moves their limits to the new year, but startTime and
                // endTime keep their values even if they fall outside it.
                year2016CommonItem.setLeftTextColor(-10237665);
                year2017CommonItem.setLeftTextColor(-869915098);
                year2016CommonItem.setRightImageVisable(true);
                year2017CommonItem.setRightImageVisable(false);
                currentYear = YEAR_2016;
                initDialog();
            }
        });
        year2017CommonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year2016CommonItem.setLeftTextColor(-869915098);
                year2017CommonItem.setLeftTextColor(-10237665);
                year2016CommonItem.setRightImageVisable(false);
                year2017CommonItem.setRightImageVisable(true);
                currentYear = YEAR_2017;
                initDialog();
            }
        });
        startTimeCommonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is highlighted while the picker is open, and the dismiss listener
                // resets it.
                startTimeCommonItem.setRightTextColor(-10237665);
                startDialog.show();
            }
        });
        endTimeCommonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs endDialog from initDialog; a tap before it runs would meet a null dialog.
                endTimeCommonItem.setRightTextColor(-10237665);
                endDialog.show();
            }
        });
    }


    // 日期选择范围限定在当前所选年份内
    private void initDialog() {
        // Limits run from 1 January to 31 December of currentYear, each turned into a timestamp by
        // date2TimeStamp2 with the yyyy-MM-dd pattern.
        startDialog = new DateDialog(mContext, MyUtil.date2TimeStamp2(currentYear + "-01-01", "yyyy-MM-dd"), MyUtil.date2TimeStamp2(currentYear + "-12-31", "yyyy-MM-dd"), new DateDialog.IDateDialogListener() {
            @Override
            public void selectTime(int year, int month, int day, String selestedString) {
                // The picker's month is 1-based and Calendar's is 0-based, so month 3 becomes
                // index 2.
                calendar.set(year, month - 1, day);
                startTime = getYyyyMmDd(calendar);
                startTimeCommonItem.setRightTextString(startTime);
                startTimeCommonItem.setRightTextColor(-862941040);
            }
        });
        startDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startTimeCommonItem.setRightTextColor(-862941040);
            }
        });

        endDialog = new DateDialog(mContext, MyUtil.date2TimeStamp2(currentYear + "-01-01", "yyyy-MM-dd"), MyUtil.date2TimeStamp2(currentYear + "-12-31", "yyyy-MM-dd"), new DateDialog.IDateDialogListener() {
            @Override
            public void selectTime(int year, int month, int day, String selestedString) {
                calendar.set(year, month - 1, day);
                endTime = getYyyyMmDd(calendar);
                endTimeCommonItem.setRightTextString(endTime);
                endTimeCommonItem.setRightTextColor(-862941040);
            }
        }).setShouldDateAfter(false);
        endDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                endTimeCommonItem.setRightTextColor(-862941040);
            }
        });
    }

    @Override
    public void rightClick(View v) {
        // after is strict, so equal start and end dates are accepted.
        if (getCalendar(startTime).after(getCalendar(endTime))) {
            MyUtil.showToast(mContext, "开始日期不能大于结束日期", 1);
        } else {
            Intent data = new Intent();
            data.putExtra("startTime", startTime);
            // Callers must read the end date with the key endTiem exactly as spelled here.
            data.putExtra("endTiem", endTime);
            data.putExtra("currentYear", currentYear);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * No zero padding: MONTH index 2 and day 5 give "<year>-3-5", which getCalendar still parses,
     * since the dashes separate the numeric fields.
     */
    public static String getYyyyMmDd(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A new formatter is built on each call, so the returned Calendar, which parse has set to the
     * date, belongs to that call alone; text that cannot be parsed prints the trace and returns
     * null.
     */
    public static Calendar getCalendar(String yyyy_mm_dd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            format.parse(yyyy_mm_dd);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return format.getCalendar();
    }
}
