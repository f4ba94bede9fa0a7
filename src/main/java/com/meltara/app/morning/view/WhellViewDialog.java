/*
 * Builds a bottom-anchored dialog with one wheel picker and reports the chosen string and its
 * index to a listener. Builder() must run first because it inflates the layout and creates
 * mWheelView and mDialog. addItems() then attaches the array and listener, and show() displays the
 * dialog. The right button passes data[currentItem] to selectData and the index to selectPos,
 * filling the unused slots with null and -1; the left button only dismisses. After each scroll
 * stops, resetColors darkens the centered item and greys the others.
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
import android.widget.TextView;

import com.meltara.app.morning.R;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WhellViewDialog {

	private Context mContext;
	private Display mDisplay;
	private TextView mLeft;
	private TextView mRight;
	private WheelView mWheelView;
	private WhellViewDialogListener listener;
	private String[] data;
	private Dialog mDialog;

	public WhellViewDialog(Context context) {
		this.mContext = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The default display is kept so Builder() can stretch the content view to the full screen
		// width.
		mDisplay = windowManager.getDefaultDisplay();
	}

	public WhellViewDialog Builder() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.scroll_dilog, null);
		// 获取自定义Dialog布局中的控件
		view.setMinimumWidth(mDisplay.getWidth());
		mWheelView = (WheelView) view.findViewById(R.id.wheelview);

		mWheelView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		mWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Colors are recomputed only when scrolling finishes, so items keep their previous
				// colors while the wheel is moving.
				resetColors(wheel);
			}
		});

		mLeft = (TextView) view.findViewById(R.id.wheelview_left);
		mRight = (TextView) view.findViewById(R.id.wheelview_right);
		mLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// data and listener are set only by addItems(), so that call must come before a
				// tap here.
				listener.selectData(data[mWheelView.getCurrentItem()], null, null);
				listener.selectPos(mWheelView.getCurrentItem(), -1, -1);
				mDialog.dismiss();

			}
		});

		mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(view);
		// 调整dialog的位置
		Window dialogWindow = mDialog.getWindow();
		// Bottom-left gravity with zero offsets, together with the full-width content, places the
		// sheet along the bottom edge of the screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		return this;
	}

	public void show() {

		mDialog.show();

	}

	public WhellViewDialog addItems(String[] date, WhellViewDialogListener selectListener) {
		listener = selectListener;

		data = date;

		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(mContext, data);
		ampmAdapter.setItemResource(R.layout.wheel_text_item);
		ampmAdapter.setItemTextResource(R.id.text);
		mWheelView.setViewAdapter(ampmAdapter);
		// With three visible rows, the selected item shows with one neighbor on each side.
		mWheelView.setVisibleItems(3);
		return this;
	}

	/**
	 * 重置颜色
	 *
	 * @param wheel
	 */
	private void resetColors(WheelView wheel) {
		// The cast assumes the adapter is the one installed by addItems().
		ArrayWheelAdapter<String> adapter = (ArrayWheelAdapter) wheel.getViewAdapter();
		List<TextView> textViews = adapter.getTextViews();
		int length = textViews.size();
		for (int j = 0; j < length; j++) {
			TextView text = textViews.get(j);
			// An item counts as selected when its text equals the current item's text, so
			// duplicate strings in the array are highlighted together.
			if (text.getText().toString().equals(adapter.getItemText(wheel.getCurrentItem()))) {
				text.setTextColor(0xFF020202);
			} else {
				text.setTextColor(0xFFA2A2A2);
			}
		}
	}

	/**
	 * Single-column use passes null for the second and third strings and -1 for the second and
	 * third positions.
	 */
	public interface WhellViewDialogListener {

		void selectData(String data, String addData, String minData);

		void selectPos(int pos, int addData, int minDate);
	}

}
