/*
 * Shows one row from the cell_manage_text layout with a left and a right text taken from
 * manage_text attributes, and can hide its divider; after construction, only the right text can be
 * changed.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;

public class ManageTextMenu extends LinearLayout {

	private TextView tv_left, tv_right;

	public ManageTextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cell_manage_text, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.manage_text);
		String leftString = a.getString(1);
		String rightSting = a.getString(0);
		// The divider stays visible unless the attribute is set to false.
		boolean showDivider = a.getBoolean(2, true);
		// The values are read into locals first so the array can be recycled before the views are
		// filled.
		a.recycle();
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		if (!showDivider) {
			findViewById(R.id.divider).setVisibility(View.GONE);

		}
		tv_left.setText(leftString);
		tv_right.setText(rightSting);
	}

	public void setRightText(String str) {
		tv_right.setText(str);
	}
}
