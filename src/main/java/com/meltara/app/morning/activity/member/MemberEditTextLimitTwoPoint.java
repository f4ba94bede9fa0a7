/*
 * Limits an EditText to at most two digits after the decimal point, trimming extra digits as they
 * are typed and showing a toast.
 */
package com.meltara.app.morning.activity.member;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meltara.app.morning.util.MyUtil;

public class MemberEditTextLimitTwoPoint implements TextWatcher{
	private EditText view;
	private Context context;
	public MemberEditTextLimitTwoPoint(EditText view,Context context){
		this.view = view;
		this.context = context;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String msg = s.toString();
		boolean contains = msg.contains(".");
		int index = msg.indexOf(".");
		int endIndex = s.length()-1-index;
		// 小数点后超过两位时截断
		if(index!=-1 && endIndex>2){
			view.setText(msg.toString().substring(0, index+3));
			// setText resets the cursor, so it is moved back to the end.
			view.setSelection(view.getText().length());
			MyUtil.showToast(context, "最多只能输入两位小数", 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
