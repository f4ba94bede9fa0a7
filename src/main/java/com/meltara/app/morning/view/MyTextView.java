/*
 * Shows a key and value text pair inflated from mytextview_getmoney, with text, colour and pixel
 * size read from XML attributes. The two-argument constructor runs init to fill the fields, then
 * three private setters copy them into the views. Only then is the typed array recycled; it is
 * kept in a field so it outlives init.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.MyUtil;

public class MyTextView extends LinearLayout {
	private TypedArray a;
	/**
	 * Set only by init, which only the attribute constructor calls, and setValue and getValue
	 * depend on them.
	 */
	public TextView tv1, tv2;
	private String key_text = "", value_text = "";
	private int key_Color, value_Color;
	private float key_size=20,value_size=20;
	private Context context;
	private AttributeSet attrs;
	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();
		setTextString();
		setTextColor();
		setTextSize();
		a.recycle();
	}
	
	private void setTextSize() {
		// The sizes are already pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps the
		// view from scaling them a second time.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, key_size);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, value_size);
	}
	private void setTextColor() {
		tv1.setTextColor(key_Color);
		tv2.setTextColor(value_Color);
	}

	private void setTextString(){
		tv1.setText(key_text);
		tv2.setText(value_text);
	}

	/**
	 *Xml,必须添加命名空间,  xmlns:xzp2="http://schemas.android.com/apk/res/com.meltara.app.morning"
	 *      属性均以xzp2为前缀,
	 */
	public void init() {
		LayoutInflater.from(context).inflate(R.layout.mytextview_getmoney,  this , true);
		a = context.obtainStyledAttributes(attrs, R.styleable.XML);
		this.tv1 = (TextView) findViewById(R.id.myview_getmoney_textview_key);
		this.tv2 = (TextView) findViewById(R.id.myview_getmoney_textview_value);
		key_text = a.getString(0);
		value_text = a.getString(7);
		// A missing colour reads as 0, which is a fully transparent colour.
		key_Color = a.getColor(1, 0);
		value_Color = a.getColor(4, 0);
		// Missing sizes fall back to 20sp.
		int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		key_size = a.getDimensionPixelSize(2, defaultSize);
		value_size = a.getDimensionPixelSize(5, defaultSize);
	}

	public void setValue(String str) {
		tv2.setText(str);
	}

	public String getValue() {
		// Trimmed, so spaces around the value are not returned.
		return tv2.getText().toString().trim();
	}
	
	public void setRightTextTypeFace(){
		tv2.setTypeface(MyUtil.getTypeface(context));
	}
}
