/*
 * A ListView that measures itself at full content height and can carry one inflated header used as
 * an empty-data message, shown or collapsed by changing that header's height. addHeaderView must
 * run before setNoDataText or setNoDataVisibility, because both use the views it stores.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带有数据为空的自定义header的ListView
 *
 */
public class ListViewWithHeight extends ListView{

	private TextView textView;
	private Context context;
	private LinearLayout header;
	private int headerHeight;

	public ListViewWithHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void addHeaderView(int layoutId, String msg, int height) {
		// The layout's root must be a LinearLayout whose first child is a LinearLayout that holds
		// a TextView as its own first child.
		LinearLayout view = (LinearLayout)LayoutInflater.from(context).inflate(layoutId, null);
		super.addHeaderView(view);
		header = (LinearLayout)view.getChildAt(0);
		textView = (TextView)header.getChildAt(0);
		textView.setText(msg);
		headerHeight = height;
		// The header starts collapsed to height 0.
		setNoDataVisibility(false);
	}
	
	public void setNoDataText(String msg){
		textView.setText(msg);
	}
	/**
	 * 设置可见性
	 * @param b true, 当前header可见
	 */
	public void setNoDataVisibility(boolean b){
		int headerHeight = b?this.headerHeight:0;
		// A stored height of -1 means match the list's current height, and any other negative
		// becomes 0; for example, -5 gives 0.
		if(headerHeight < 0 && headerHeight != -1) headerHeight = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)header.getLayoutParams();
		lp.height = headerHeight == -1?getHeight():headerHeight;
		lp.gravity = Gravity.CENTER;
		header.setLayoutParams(lp);
	}
	
	/** 以最大可用高度测量, 使全部条目都被展开 */
	 @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the largest size is shifted right by
		// two to fit the remaining bits.
		int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
			    MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec,mExpandSpec); 
	}
}
