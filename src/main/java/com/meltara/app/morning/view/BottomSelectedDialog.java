/*
 * A bottom action sheet built as an AlertDialog from layout_bottom_select_dialog, with two
 * caller-labelled items and a cancel entry. showDialog must run before any click, because onClick
 * uses the dialog it creates. Each click cancels the dialog, then passes item 1 or item 2 to the
 * OnItemClick listener if one was given; the cancel entry only closes the sheet.
 */
package com.meltara.app.morning.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltara.app.morning.R;

public class BottomSelectedDialog implements View.OnClickListener{

	private final static byte CAMERA = 12;
	private final static byte ALBUM = 13;
	
	private Context context;
	private View view;
	private OnItemClick listener;
	private String text1, text2;
	private float radio = -1.0f;
	private AlertDialog dialog;
	
	public BottomSelectedDialog(Context context, String text1, String text2, OnItemClick listener) {
		this.context = context;
		radio = 0;
		this.listener = listener;
		this.text1 = text1;
		this.text2 = text2;
	}
	
	public void showDialog() {
		// show() comes before setContentView so the dialog's own content is installed first and
		// then replaced by the custom view.
		dialog = new AlertDialog.Builder(context, R.style.ActionSheetDialogStyle).create();
		dialog.show();
		view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_select_dialog, null);
		dialog.setContentView(view);
		
		TextView tv1 = (TextView) view.findViewById(R.id.item1TextView);
		TextView tv2 = (TextView) view.findViewById(R.id.item2TextView);
		tv1.setText(text1);
		tv2.setText(text2);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		
		// 弹窗参数
		Window window = dialog.getWindow();
		// Pins the sheet to the bottom of the screen and stretches it to the full window width.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Cancelled first, for every clicked view, so the sheet closes even when the listener is
		// null or cancel was pressed.
		dialog.cancel();
		switch (v.getId()) {
		case R.id.item1TextView:
			if (listener != null) {
				listener.item1Click();
			}
			break;
		case R.id.item2TextView:
			if (listener != null) {
				listener.item2Click();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives the choice between the two items; a cancel press calls neither method.
	 */
	public interface OnItemClick {
		public void item1Click();
		public void item2Click();
	}
}
