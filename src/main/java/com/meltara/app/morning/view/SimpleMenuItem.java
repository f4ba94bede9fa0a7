/*
 * Compound row that inflates its own layout into itself. It sets a title, a second text and an
 * optional square icon from simpleMenuItem attributes, and setName later replaces the second text.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;

public class SimpleMenuItem extends LinearLayout {
	private TextView tv_title;
	private TextView tv_name2;
	private ImageView img;
	public SimpleMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_simple_menu_item, this, true);
		// Attributes are read by position: 0 title, 1 icon resource, 2 icon size, 3 title size, 5
		// second text, 6 icon visibility (visible by default). All are copied to locals before
		// recycle.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.simpleMenuItem);
		String title = typedArray.getString(0);
		String name2 = typedArray.getString(5);
		int imageId = typedArray.getResourceId(1, 0);
		float image_height = typedArray.getDimension(2, 0);
		float text_size = typedArray.getDimensionPixelSize(3, 0);
		boolean showImg = typedArray.getBoolean(6, true);
		typedArray.recycle();

		img = (ImageView) findViewById(R.id.image);
		tv_title = (TextView) findViewById(R.id.title);
		tv_name2 = (TextView) findViewById(R.id.name2);

		// Zero, the default for an absent attribute, keeps the layout's own size.
		// getDimensionPixelSize already yields pixels, hence COMPLEX_UNIT_PX.
		if (text_size != 0) {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		}
		if (image_height != 0) {
			ViewGroup.LayoutParams lp = img.getLayoutParams();
			// One dimension sets both sides, so the icon is square.
			lp.height = (int) image_height;
			lp.width = (int) image_height;
			img.setLayoutParams(lp);
		}
		img.setVisibility(showImg ? VISIBLE : GONE);
		tv_title.setText(title);
		tv_name2.setText(name2);
		if (imageId != 0) {
			img.setImageResource(imageId);
		}
	}

	public void setName(String name) {
		tv_name2.setText(name);
	}
}
