/*
 * Builds a settings-style row in code, with a title on the left, an optional icon on the right and
 * a single-line value text between them, all styled from the CommonListViewItem attributes read
 * once in the constructor. The constructor adds the views in a fixed order because the value
 * text's RelativeLayout rules point at the ids of the title and the icon, so those ids must
 * already be set. After that, chainable setters that return this adjust the children.
 * setRightImageViewVisibility and setTitlePosition rebuild layout rules after construction.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;

public class ListViewItem extends RelativeLayout {

	/**
	 * Stays null when the right icon's width attribute is missing or zero, and every method that
	 * touches the icon needs it to have been created.
	 */
	private ImageView imageView = null;
	private Context mContext;
	private TextView titleTv;
	private TextView valueTv;
	
	/**
	 * 自定义的listview item.
	 * 属性定义见 CommonListViewItem.
	 */
	public ListViewItem(Context context,AttributeSet attrs) {
		super(context, attrs);
		// Kept for the dp conversions and drawable lookups that later setters perform.
		mContext = context;
		
		/** 从attrs.xml中获取自定义属性的字段 */
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.CommonListViewItem, 0, 0);

		/** 标题 */
		titleTv = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(titleTv,layoutParams);
		// The id must be set before the value text's RIGHT_OF rule below reads titleTv.getId().
		titleTv.setId(a.getResourceId(11, R.id.common_listview_title));
		// setBackground only exists from API 16, so older releases get the same drawable through
		// the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			titleTv.setBackground(a.getDrawable(0));
		} else {
			titleTv.setBackgroundDrawable(a.getDrawable(0));
		}

		/** 右侧图标 */
		int rightImgWidth = (int) a.getDimension(15, 0);
		int rightImgHeight = (int) a.getDimension(16, 0);
		// Only the width decides whether the icon exists, so a zero height still creates it.
		if(rightImgWidth != 0){
			/** 当rightImgWidth != 0时, 则设置右侧的图标 */
			imageView = new ImageView(context);
			layoutParams = new LayoutParams(rightImgWidth, rightImgHeight);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The right margin comes from the same attribute that the value text uses as its right
			// margin when there is no icon, so the rightmost child keeps the same gap from the
			// edge either way.
			layoutParams.setMargins((int)a.getDimension(17, 0), 0, (int)a.getDimension(5, 0), 0);
			addView(imageView,layoutParams); 
			imageView.setId(a.getResourceId(13, R.id.common_listview_img));
			// With this flag off, the icon view still takes its space but shows no image until
			// setImgRes is called.
			if(a.getBoolean(19, true)){
				imageView.setImageResource(a.getResourceId(14, R.drawable.arrow_right_small));
			}
		}
		
		/** 右侧文本框 */
		valueTv = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, titleTv.getId());
		// With an icon, the value sits between the title and the icon; without one, it reaches to
		// the parent's right edge.
		if(imageView != null){
			layoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
		}else{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		if(imageView == null){
			layoutParams.setMargins(0, 0, (int)a.getDimension(5, 0), 0);		
		}
		addView(valueTv,layoutParams);
		valueTv.setId(a.getResourceId(12, R.id.common_listview_value));
		// A single line with an end ellipsis keeps a long value from wrapping under the title, and
		// the value is cut off with an ellipsis instead.
		valueTv.setSingleLine(true);
		valueTv.setEllipsize(TextUtils.TruncateAt.END);
		valueTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		titleTv.setText(a.getText(9));
		titleTv.setTextColor(a.getColor(1, 0xFF3B3B3B));
		// The attribute arrives in pixels, but setTextSize(float) takes sp, so it is converted
		// back; the 15sp default is turned into pixels and then back again.
		titleTv.setTextSize(DensityUtils.px2sp(context, a.getDimension(7, DensityUtils.sp2px(context, 15f))));
		valueTv.setText(a.getText(10));
		valueTv.setTextColor(a.getColor(2, 0xFF848484));
		valueTv.setTextSize(DensityUtils.px2sp(context, a.getDimension(8, DensityUtils.sp2px(context, 15f))));
		valueTv.setHintTextColor(a.getColor(3, 0xFF848484));
		valueTv.setHint(a.getString(4));
		// Must follow the last read from the array; every value read before this point has already
		// been handed to the views.
		a.recycle();
	}

	public void setTitleText(String text){
		titleTv.setText(text);
	}
	
	public ListViewItem setValueText(String text){
		valueTv.setText(text);
		return this;
	}
	/**
	 * 设置标识符，可用于与其他Item区分其单列行为
	 * */
	public ListViewItem setValueTAG(int tag){
		valueTv.setTag(tag);
		return this;
	}
	/**
	 * Expects a tag set earlier with setValueTAG, because the stored Object is cast to Integer and
	 * unboxed to int.
	 */
	public int getValueTAG(){
		return (Integer)valueTv.getTag();
	}
	
	public ListViewItem setValueHint(String msg){
		valueTv.setHint(msg);
		return this;
	}
	
	public ListViewItem setValueHintColor(int color){
		valueTv.setHintTextColor(color);
		return this;
	}
	
	public String getValueText(){
		// Surrounding whitespace is dropped, so a value shown as "  12 " is returned as "12".
		return valueTv.getText().toString().trim();
	}
	
	public ListViewItem setValueOnClickListener(OnClickListener l){
		valueTv.setOnClickListener(l);
		return this;
	}
	
	public ListViewItem setImgRes(int id){
		// Works only when the constructor created the icon.
		imageView.setImageResource(id);
		return this;
	}
	
	public ListViewItem setValueSingle(boolean b){
		valueTv.setSingleLine(b);
		return this;
	}
	
	public ListViewItem setValueGravity(int b){
		valueTv.setGravity(b);
		return this;
	}
	
	/** 设置右侧TextView的includeFontPadding为false, 使得文本与默认相比更加垂直居中*/
	public ListViewItem setValueIncludeFontPadding(boolean b){
		valueTv.setIncludeFontPadding(false);
		return this;
	}
	
	/** 设置左侧TextView的includeFontPadding为false, 使得文本与默认相比更加垂直居中*/
	public ListViewItem setTitleIncludeFontPadding(boolean b){
		titleTv.setIncludeFontPadding(false);
		return this;
	}
	
	public ListViewItem setTitlePosition(int[] position){
		// Fresh params replace the current ones, so the constructor's CENTER_VERTICAL is lost
		// unless it is passed in, for example {RelativeLayout.CENTER_VERTICAL}; the title is
		// always pinned left with a 5dp right margin.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < position.length; i++) {
			layoutParams.addRule(position[i]);
		}
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.setMargins(0, 0, DensityUtils.dp2px(mContext, 5), 0);
		titleTv.setLayoutParams(layoutParams);
		return this;
	}
	
	public TextView getValueTv(){
		return valueTv;
	}
	
	public ListViewItem setValueDrawableRight(int resid, int width, int imgHeight){
		Drawable dw = mContext.getResources().getDrawable(resid); 
		// setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic
		// size, so the bounds are set here from the dp arguments converted to pixels.
		dw.setBounds(0, 0, DensityUtils.dp2px(mContext, width), DensityUtils.dp2px(mContext, imgHeight));
		valueTv.setCompoundDrawables(null, null, dw, null);
		// The gap between the value text and its drawable is fixed at 12dp.
		valueTv.setCompoundDrawablePadding(DensityUtils.dp2px(mContext, 12));
		return this;
	}
	
	public ListViewItem setTitleDrawableLeft(int resid, int width, int height, int margin){
		Drawable dw = mContext.getResources().getDrawable(resid); 
		dw.setBounds(0, 0, DensityUtils.dp2px(mContext, width), DensityUtils.dp2px(mContext, height));
		titleTv.setCompoundDrawables(dw, null, null, null);
		// Here the caller chooses the gap, in dp.
		titleTv.setCompoundDrawablePadding(DensityUtils.dp2px(mContext, margin));
		return this;
	}
	
	public void setRightImageViewVisibility(int v){
		// Requires the icon to exist. Any value other than VISIBLE, INVISIBLE included, takes the
		// else branch and moves the value to the right edge.
		imageView.setVisibility(v);
		LayoutParams valueParams = (LayoutParams)valueTv.getLayoutParams();
		if(v == View.VISIBLE){
			valueParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
			// An anchor of 0 removes the ALIGN_PARENT_RIGHT rule so that it cannot compete with
			// LEFT_OF.
			valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}else{
			valueParams.addRule(RelativeLayout.LEFT_OF);
			valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// Setting the params again makes the changed rules apply on the next layout.
		valueTv.setLayoutParams(valueParams);
	}
}
