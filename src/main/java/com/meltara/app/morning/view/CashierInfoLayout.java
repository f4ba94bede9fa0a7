/*
 * A row view that inflates layout_cashierinfo into itself, holding a left label, a right value and
 * an arrow. init sets both texts. When no arrow is wanted, init hides it and re-anchors the right
 * text to the parent's right edge with a 15dp margin, centred vertically. setRightText and
 * setLeftTextColorGrey adjust the row afterwards.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;

public class CashierInfoLayout extends RelativeLayout{
	
	private Context context;
	private TextView tv_left, tv_right;
	private ImageView img_arrow;
	
	public CashierInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_cashierinfo, this, true);
		tv_left = (TextView)findViewById(R.id.tv_left);
		tv_right = (TextView)findViewById(R.id.tv_right);
		img_arrow = (ImageView)findViewById(R.id.arrow);
		
	}
	/**
	 * 初始化数据
	 * @param  leftString
	 * @param rightString
	 * @param showArrow 是否显示箭头
	 */
	public void init(String leftString,  String rightString, boolean showArrow){
		tv_left.setText(leftString);
		tv_right.setText(rightString);
		// When showArrow is true, the XML layout is left as is; a later call with true does not
		// bring back an arrow hidden by an earlier call.
		if (!showArrow) {
			img_arrow.setVisibility(View.GONE);
			// The margins are set on MarginLayoutParams so the RelativeLayout.LayoutParams copy
			// keeps them. Full height plus CENTER_VERTICAL centres the text in the row.
			MarginLayoutParams mp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT  , MarginLayoutParams.MATCH_PARENT);
			mp.setMargins(0, 0, DensityUtils.dp2px(context, 15), 0);
			LayoutParams lp = new LayoutParams(mp);  
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tv_right.setLayoutParams(lp);
			tv_right.setGravity(Gravity.CENTER_VERTICAL);
		}
	}
	
	public void setRightText(String rightString) {
		tv_right.setText(rightString);
	}
	
	public void setLeftTextColorGrey(boolean b) {
		// true gives the darker 0xFF262626, and false gives the lighter 0xFF868686.
		tv_left.setTextColor(b ? 0xFF262626 : 0xFF868686);
	}
}
