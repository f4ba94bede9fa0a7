/*
 * Shows a bottom sheet with a 24-hour TimePicker and two buttons. The left button only dismisses.
 * The right one reads the picked hour and minute and passes them, with the tag from the last show
 * call, to the ITimeDialogSelect given at construction. show fills the picker with the supplied
 * values or with the time captured when the dialog was created.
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
import android.widget.Button;
import android.widget.TimePicker;

import com.meltara.app.morning.R;

import java.util.Calendar;

//底部自定义时间弹窗
public class TimeDialog extends Dialog {
	private Button mLeftBt;//左边按键
	private Button mRightBt;//右边按键
	private TimePicker timePicker;
	private ITimeDialogSelect linster;
	private Calendar mCalendar;
	private int hour;//默认小时
	private int minute;//默认分钟
	/**
	 * Echoed back in selectTime so one dialog can serve several fields.
	 */
	public int tag;
	public TimeDialog(Context context, ITimeDialogSelect l) {
		super(context, R.style.ActionSheetDialogStyle);
		initDialog(context);
		linster = l;
		mCalendar = Calendar.getInstance();
		hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		minute =  mCalendar.get(Calendar.MINUTE);
	}

	private void initDialog(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_timepicker, null);
		// A minimum width equal to the display width, plus bottom-left gravity with zero offsets,
		// makes the sheet span the bottom of the screen.
		view.setMinimumWidth(mDisplay.getWidth());
		mLeftBt = (Button) view
				.findViewById(R.id.dialog_time_left);
		mRightBt = (Button) view
				.findViewById(R.id.dialog_time_right);

		timePicker = (TimePicker)view
				.findViewById(R.id.dialog_timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		mLeftBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeDialog.this.dismiss();
			}
		});
        mRightBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
                // The listener is called with no null check, so a null ITimeDialogSelect throws on
                // confirm.
                linster.selectTime(hour,minute,tag);
				TimeDialog.this.dismiss();
            }
        });
		//将布局设置给Dialog
		setContentView(view);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
	}
	public void show(Integer hour,Integer minute){
		// The picker is set after super.show, so values passed here override whatever it held.
		super.show();
		// A null argument falls back to the hour or minute read in the constructor; for example
		// show(null, 30) on a dialog created at 14:05 shows 14:30.
		timePicker.setCurrentHour(hour==null?this.hour:hour);
		timePicker.setCurrentMinute(minute==null?this.minute:minute);
	}
	public void show(Integer hour,Integer minute,int tag){
		show(hour, minute);
		// The tag is stored after showing; it is only read when the right button is pressed, so it
		// is in place by then.
		this.tag = tag;
	}
	public interface ITimeDialogSelect{
		void selectTime(int hour, int minute, int tag);
	}
}
