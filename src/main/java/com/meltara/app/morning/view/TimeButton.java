/*
 * Counts down seconds on a button before it can be pressed again. startTimeSchedule disables
 * clicks and starts a once-per-second Timer whose task posts to handler, which updates the text on
 * the UI thread until Length reaches zero, then restores the background and clickability and
 * notifies the listener. Length, timer and task are static, so all instances share one countdown.
 */
package com.meltara.app.morning.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class TimeButton extends TextView {
	private Drawable background;
	//自定义开始和结束方法
	private TimeButtonListener timeButtonListener;

	public static int Length = 60;
	public static int MaxLength;
	private static Timer timer = null;
	private static TimerTask task = null;
	// 计时间隔(毫秒)
	private int TIME = 1000;
	/**
	 * 初始化按钮
	 *
	 * @param context
	 * @param attrs
	 */
	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimeTv);
		background=a.getDrawable(0);//获取图片属性
		// The context must implement View.OnClickListener or this cast throws.
		setOnClickListener((View.OnClickListener) context);
		int length = a.getInteger(2, 60);
		MaxLength = a.getInteger(2, 60);
		// Resumes a countdown still held in the shared Length when a new button is built: with
		// attribute 60 and Length at 42, both tests pass, so the button restyles and keeps ticking
		// from 42.
		if(length != Length && (length == 60 || Length != 60)){
			this.setTextColor(a.getColor(4, 0xFFA5A5A5));
			this.setBackground(a.getDrawable(1));
			startTimeSchedule();
		}
		a.recycle(); //注意回收
	}

	public TimeButton(Context context) {
		super(context);
	}

	/**
	 * 开始记时
	 */
	public void start(){
		startTimeSchedule();
		if(timeButtonListener != null){
			timeButtonListener.start();
		}
	}
	/**
	 * Any earlier timer and task are cancelled before being replaced, so only one countdown ticks
	 * at a time.
	 */
	private void startTimeSchedule() {
		this.post(new Runnable() {

			@Override
			public void run() {
				TimeButton.this.setClickable(false);
			}
		});
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		if(task != null){
			task.cancel();
		}
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, TIME);
	}
	/**
	 * The TimerTask runs on the Timer thread, so text changes go through this handler on the
	 * thread that created the view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (Length > 0) {
						// Post-decrement shows the current value first: from 60 the text reads 60
						// down to 1, and the tick after that resets the button.
						setText(Integer.toString(Length --) + "秒后重新获取");
					} else {
						if(timer != null){
							timer.cancel();
						}
						if(task != null){
							task.cancel();
						}
						timer = null;
						setText("重新获取");
						TimeButton.this.setBackground(background);
						// Restoring MaxLength makes the next start count from the attribute value
						// again.
						Length = MaxLength;
						TimeButton.this.setClickable(true);
						if(timeButtonListener != null){
							timeButtonListener.complete();
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Stops ticks and drops queued messages but leaves Length unchanged.
	 */
	public void destory() {
		if(timer != null){
			timer.cancel();
		}
		if(task != null){
			task.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	public void setTimeButtonListener(TimeButtonListener timeButtonListener) {
		this.timeButtonListener = timeButtonListener;
	}
	public interface TimeButtonListener{
		public void start();
		public void complete();
	}
}
