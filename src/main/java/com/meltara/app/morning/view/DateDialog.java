/*
 * Shows a date picker dialog pinned to the bottom of the screen and spanning its width, which
 * opens on today's date unless an optional range or a given date changes that. Constructors record
 * today's year, month and day, then initDialog inflates the layout, applies any non-zero minimum
 * or maximum, and wires the two buttons. The right button reads the picker, builds a zero-padded
 * date string and passes it to the listener; the left button just dismisses. hintDayMenu changes
 * the picker's inner views after layout so that one column is hidden and the remaining ones are
 * shifted.
 */
package com.meltara.app.morning.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.meltara.app.morning.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateDialog extends Dialog {

	private Button mLeftBt, mRightBt;
	private DatePicker mDatePicker;
	private IDateDialogListener listener;
	private Context context;
	/** true 为日期应该比现在晚 */
	private boolean isShouldDateAfter = true;
	/**
	 * Bounds in milliseconds; 0 means no bound, since initDialog only applies non-zero values.
	 */
	private long minDate;
	private long maxDate;
	/**
	 * Free-form caller value kept for the caller; it starts as an empty string.
	 */
	private Object mTag = "";

	/** 初始化为当前日期 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private Calendar mCalendar;

	public DateDialog(Context ct) {
		super(ct, R.style.ActionSheetDialogStyle);
		mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DATE);
		initDialog(ct);
	}

	/**
	 * minDate and maxDate are assigned before initDialog because the picker bounds are applied
	 * there.
	 */
	public DateDialog(Context ct, long minDate, long maxDate) {
		super(ct, R.style.ActionSheetDialogStyle);
		mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DATE);
		this.minDate = minDate;
		this.maxDate = maxDate;
		initDialog(ct);
	}

	public DateDialog(Context ct, IDateDialogListener listen) {
		this(ct);
		this.listener = listen;
	}

	public DateDialog(Context ct, long minDate, long maxDate,
			IDateDialogListener listen) {
		this(ct, minDate, maxDate);
		this.listener = listen;
	}

	public DateDialog setIDateDialogListener(IDateDialogListener m) {
		listener = m;
		return this;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/** 隐藏日期选择器中的日菜单 */
	public void hintDayMenu() {
		mDay = 1;
		// Does nothing if the picker was never created; the listener is needed because child
		// widths are 0 until layout has run.
		if (mDatePicker != null)
			((ViewGroup) (((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)))
					.getChildAt(1).getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						// Removes itself first so the adjustment runs once, then hides the third
						// child of the inner row.
						@Override
						public void onGlobalLayout() {
							((ViewGroup) (((ViewGroup) mDatePicker
									.getChildAt(0)).getChildAt(0))).getChildAt(
									1).getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							((ViewGroup) (((ViewGroup) mDatePicker
									.getChildAt(0)).getChildAt(0))).getChildAt(
									2).setVisibility(View.GONE);

							// 月份原有位置居中
							WindowManager wm = (WindowManager) context
									.getSystemService(Context.WINDOW_SERVICE);
							Display display = wm.getDefaultDisplay();
							int swidth = ((ViewGroup) ((ViewGroup) mDatePicker
									.getChildAt(0)).getChildAt(0)).getChildAt(0)
									.getWidth();
							int dwidth = ((ViewGroup) ((ViewGroup) mDatePicker
									.getChildAt(0)).getChildAt(0)).getChildAt(1)
									.getWidth();
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The right margin is a third of the screen width left over after the
							// first two children; for example 1080 - 300 - 300 gives a margin of
							// 160 pixels.
							lp.rightMargin = (display.getWidth() - swidth - dwidth) / 3;
							((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0))
									.getChildAt(0)).getChildAt(0)
									.setLayoutParams(lp);
						}
					});
	}

	private void initDialog(Context ct) {
		context = ct;
		WindowManager windowManager = (WindowManager) ct
				.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(ct).inflate(
				R.layout.dialog_datepicker, null);
		// Minimum width equal to the display width makes the dialog fill the screen horizontally.
		view.setMinimumWidth(mDisplay.getWidth());
		mLeftBt = (Button) view.findViewById(R.id.dialog_time_left);
		mRightBt = (Button) view.findViewById(R.id.dialog_time_right);
		mDatePicker = (DatePicker) view
				.findViewById(R.id.dialog_time_datepicker);

		if (minDate != 0)
			mDatePicker.setMinDate(minDate);
		if (maxDate != 0)
			mDatePicker.setMaxDate(maxDate);

		mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

			}
		});

		mLeftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mRightBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = mDatePicker.getYear();
				// DatePicker months are 0-based, so 1 is added; month index 2 and day 5 produce
				// "-03-05" in the string.
				int month = mDatePicker.getMonth() + 1;
				int day = mDatePicker.getDayOfMonth();
				String time = String.format("%d-%02d-%02d", year, month, day);

				listener.selectTime(year, month, day, time);
				dismiss();
			}
		});
		setContentView(view);
		// 设置 dialog 在底部显示
		Window dialogWindow = getWindow();
		// Bottom-left gravity with x and y of 0 keeps the dialog flush with the screen's bottom
		// edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 设定初始日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void initDataTime(int year, int month, int day) {
		DatePicker datePicker = mDatePicker;
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

			}
		});
	}

	/**
	 * 设定初始日期
	 * 
	 * @param dateTime yyyy-MM-dd 格式的日期
	 */
	public void initDataTime(String dateTime) {
		// Null, empty or unparsable strings leave the picker on its current date.
		if (dateTime != null && !dateTime.equals("")) {
			Calendar calendar = getCalendar(dateTime);
			if (calendar != null) {
				DatePicker datePicker = mDatePicker;
				datePicker.init(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {

							}
						});
			}
		}
	}

	/**
	 * 判断日期是不是在现在这个时间之后
	 * 
	 * @param tempView
	 * @return true 在当前时间后面
	 */
	private boolean isDateAfter(DatePicker tempView) {
		// Compares midnight of the picked day with the current time, so today yields false and
		// only a later day yields true; when the flag is off the result is always false.
		if (isShouldDateAfter) {
			Calendar mCalendar = Calendar.getInstance();
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(tempView.getYear(), tempView.getMonth(),
					tempView.getDayOfMonth(), 0, 0, 0);
			if (tempCalendar.after(mCalendar)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 设置日期是否应该比当前日期向后
	 * 
	 * @param b
	 * @return
	 */
	public DateDialog setShouldDateAfter(boolean b) {
		isShouldDateAfter = b;
		return this;
	}

	/**
	 * Returns the formatter's own calendar, which parse leaves set to the parsed date; a
	 * ParseException gives null.
	 */
	private Calendar getCalendar(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			format.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return format.getCalendar();
	}

	public static interface IDateDialogListener {
		/**
		 * 选择的时间后的回调
		 * 
		 * @param year
		 * @param month
		 * @param day
		 * @param time
		 */
		void selectTime(int year, int month, int day, String time);
	}

	@Override
	public void show() {
		// Prevents a second show call while the dialog is already visible.
		if (!isShowing())
			super.show();
	}
}
