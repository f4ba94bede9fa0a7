/*
 * Builds a TextView from the TextViewWithDraw attributes: text, a drawable, its side and its size.
 * The drawable gets explicit bounds because setCompoundDrawables uses them as given. It is placed
 * only when both a resource and a known side are supplied.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meltara.app.morning.R;

public class TextViewWithDrawable extends TextView {
	private final int DRAWABLE_LEFT  = 1;
	private final int DRAWABLE_TOP  = 2;
	private final int DRAWABLE_RIGHT  = 3;
	private final int DRAWABLE_BOTTOM = 4;

	public TextViewWithDrawable(Context context) {
		super(context);
	}

	public TextViewWithDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context
				.obtainStyledAttributes(attrs, R.styleable.TextViewWithDraw, 0, 0);
		// Styleable indices: 0 text, 1 drawable resource, 2 side, 3 width, 4 height.
		setText(array.getText(0));
		int drawableId = array.getResourceId(1, 0);
		Drawable drawable = drawableId == 0 ? null : context.getResources().getDrawable(
				drawableId);
		// Width and height default to 25 pixels when the attributes are absent.
		if (drawable != null) drawable.setBounds(0, 0, array.getDimensionPixelSize(3, 25),
				array.getDimensionPixelSize(4, 25));
		// A missing drawable forces -1 so the default branch skips placement; side values 1 to 4
		// select left, top, right or bottom.
		switch (drawable == null ? -1 : array.getInteger(2, -1)) {
			case DRAWABLE_LEFT:
				setCompoundDrawables(drawable, null, null, null);
				break;
			case DRAWABLE_TOP:
				setCompoundDrawables(null, drawable, null, null);
				break;
			case DRAWABLE_RIGHT:
				setCompoundDrawables(null, null, drawable, null);
				break;
			case DRAWABLE_BOTTOM:
				setCompoundDrawables(null, null, null, drawable);
				break;
			default:
				break;
		}
		array.recycle();
	}
}
