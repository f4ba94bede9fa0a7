/*
 * Composite title bar inflated from layout_titlebar, with a left image and text, a title, a right
 * text and a divider. The attribute constructor inflates the layout, caches the children and
 * routes clicks on the left image and left text to leftClick and clicks on the right text to
 * rightClick. The remaining setters change text, visibility, compound drawables, colors and
 * padding of those cached children.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;

//自定义标题栏
public class TitleBar extends LinearLayout {
	private Context mContext;
	private ImageView left_image;
	private TextView left_text;
	private TextView title;
	private TextView right_text;
	private topOnClickListener listener;
	private final int LAYOUT_ID = R.layout.layout_titlebar;
	private View divider;
	private RelativeLayout layout_titlebar;

	public View getDivider() {
		return divider;
	}

	public TextView getRightText() {
		return right_text;
	}

	/**
	 * This constructor does not inflate the layout, so every child field stays null and the
	 * setters throw.
	 */
	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		init();
		// The listener is read on each click, so setTopBarListener may be called after
		// construction; clicks are ignored while it is null.
		left_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.leftClick(arg0);
				}
			}
		});
		left_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.leftClick(arg0);
				}
			}
		});
		right_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.rightClick(arg0);
				}
			}
		});
	}

	private void init() {
		// attachToRoot true adds the inflated views as children of this LinearLayout, which is why
		// findViewById works right after.
		LayoutInflater.from(mContext).inflate(LAYOUT_ID, this, true);
		divider=findViewById(R.id.divider);
		layout_titlebar=(RelativeLayout)findViewById(R.id.layout_titlebar);
		left_image = (ImageView) findViewById(R.id.my_linearlayout_left_image);
		left_text = (TextView) findViewById(R.id.my_linearlayout_left_text);
		title = (TextView) findViewById(R.id.my_linearlayout_title);
		right_text = (TextView) findViewById(R.id.my_linearlayout_right_text);
	}

	public void setTopBarListener(topOnClickListener l) {
		this.listener = l;
	}

	public void setTitleText(String s) {
		title.setText(s);
	}

	public void setTitleOnClickListener(View.OnClickListener l) {
		title.setOnClickListener(l);
	}

	public void setRightText(String s) {
		// Also makes the right text visible, undoing setRightVisibility(false).
		right_text.setText(s);
		right_text.setVisibility(VISIBLE);
	}


	public void setLeftText(String s) {
		left_text.setText(s);
	}

	public void setRightVisibility(boolean b) {
		right_text.setVisibility(b ? VISIBLE : GONE);
	}

	public void setLeftVisibility(boolean b) {
		left_image.setVisibility(b ? VISIBLE : GONE);
		left_text.setVisibility(b ? VISIBLE : GONE);
	}
	public void setLeftTextVisibility(boolean b) {
		left_text.setVisibility(b ? VISIBLE : GONE);
	}

	public void setRightListener(View.OnClickListener l) {
		// Replaces the internal click listener, so rightClick no longer fires for the right text.
		right_text.setOnClickListener(l);
	}

	public void setLeftListener(View.OnClickListener l) {
		// Both left views lose their route to leftClick.
		left_text.setOnClickListener(l);
		left_image.setOnClickListener(l);
	}

	public void setTitleImage(int res,int w,int h){
		Drawable drawable = mContext.getResources().getDrawable(res);
		// w and h go through DensityUtils.dp2px and become the bounds that setCompoundDrawables
		// needs; the drawable sits right of the title.
		drawable.setBounds(0, 0,  DensityUtils.dp2px(mContext, w), DensityUtils.dp2px(mContext, h));
		title.setCompoundDrawables(null,null,drawable,null);
	}
	/**
	 * Parameters are height then width, the reverse of setTitleImage; the drawable sits left of
	 * the right text, which is made visible.
	 */
	public void setRightImage(int res, int h, int w) {
		Drawable drawable = mContext.getResources().getDrawable(res);
		drawable.setBounds(0, 0, DensityUtils.dp2px(mContext, w), DensityUtils.dp2px(mContext, h));
		right_text.setCompoundDrawables(drawable, null, null, null);
		right_text.setVisibility(VISIBLE);
	}
	public void setLeftImage(int res, int h, int w) {
		Drawable drawable = mContext.getResources().getDrawable(res);
		drawable.setBounds(0, 0, DensityUtils.dp2px(mContext, w), DensityUtils.dp2px(mContext, h));
		// The drawable is attached to the left text, not to the left image view.
		left_text.setCompoundDrawables(drawable, null, null, null);
		left_text.setVisibility(VISIBLE);
	}
	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setLeftImageVisable(int res) {
		left_image.setVisibility(res);
	}

	/**
	 * Only the false branch sets the divider color, so switching to green keeps whatever divider
	 * color was there before.
	 */
	public void setTitleBarGreenStyle(boolean isGreen){
		if(isGreen){
		layout_titlebar.setBackgroundColor(0xff4cb158);
		left_image.setImageResource(R.drawable.arrow_left_white);
		left_text.setTextColor(0xffffffff);
		title.setTextColor(0xffffffff);
		right_text.setTextColor(0xffffffff);
		}else{
			layout_titlebar.setBackgroundColor(0xffffffff);
			left_image.setImageResource(R.drawable.arrow_left_grey);
			left_text.setTextColor(0xdd333333);
			title.setTextColor(0xdd333333);
			right_text.setTextColor(0xdd333333);
			divider.setBackgroundColor(0xffccccd0);
}
	}
	/**
	 * Custom-color variant; leaves the divider untouched.
	 */
	public void setTitleBarGreenStyle(int backgroundcolor,int textcolor,int leftimgres){
		layout_titlebar.setBackgroundColor(backgroundcolor);
		left_image.setImageResource(leftimgres);
		left_text.setTextColor(textcolor);
		title.setTextColor(textcolor);
		right_text.setTextColor(textcolor);
	}
	public void setTitleBarBackground(int color){
		layout_titlebar.setBackgroundColor(color);
	}
	public void setTitleTextColor(int color){
		title.setTextColor(color);
	}

	/**
	 * Each side is passed through DensityUtils.dp2px before being applied.
	 */
	public void setLeftTextPadding(int left,int top,int right,int bottom){
		left_text.setPadding(
				DensityUtils.dp2px(mContext, left),
				DensityUtils.dp2px(mContext, top),
				DensityUtils.dp2px(mContext, right),
				DensityUtils.dp2px(mContext, bottom)
		);
	}

	/**
	 * Children go into the inner RelativeLayout, so params need RelativeLayout rules to place
	 * them.
	 */
	public void addChildView(View child, RelativeLayout.LayoutParams params){
		layout_titlebar.addView(child, params);
	}

	public interface topOnClickListener {
		public void leftClick(View v);
		public void rightClick(View v);
	}
}
