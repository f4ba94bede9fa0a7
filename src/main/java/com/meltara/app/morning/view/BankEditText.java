/*
 * An EditText subclass that adds no behaviour; it defines only the attribute-set constructor used
 * for layout inflation.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BankEditText extends EditText {
	
	public BankEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
