/*
 * Builds in code a ViewPager with a row of indicator dots laid over its bottom centre, and keeps
 * the highlighted dot in step with the selected page. The size and spacing setters store pixel
 * values that addPointImageView reads when it creates the dots, so they must be called before
 * setAdapter. Gravity and margin changes go to the dot row's shared layout params. The class is
 * its own page change listener and passes each selection on to an optional
 * PointOnPageSelectedListener.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltara.app.morning.R;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.view.PointViewPager.PointViewPagerAdapter;

import java.util.List;

/**
 * 功能描述：生成 一个pagerview, 以及下面的点的集合。<br>
 */
public class PointViewPager2 extends RelativeLayout implements ViewPager.OnPageChangeListener{
	private LinearLayout pointsLayout;
	private ViewPager viewPager;
	/**
	 * The same object is attached to pointsLayout in init, so later edits to it change the
	 * attached params.
	 */
	private RelativeLayout.LayoutParams pointsLayoutLayoutParams;// 点的布局参数, 点叠放在viewpager底部
	private Context context;
	private int drawable_clicked = R.drawable.clicked;
	private int drawable_unclicked = R.drawable.unclicked;
	/**
	 * Raw pixel values until a setter replaces them with dp conversions.
	 */
	private int img_height = 10;
	private int margin = 5;
	private int topMargin = 0;
	private int bottomMargin = 0;
	private PointOnPageSelectedListener listener;

	public PointViewPager2(Context context) {
		super(context);
		init(context);
	}

	public PointViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	private void init(Context context){
		this.context = context;
		pointsLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pointsLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pointsLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		viewPager = new ViewPager(context); 
		pointsLayout = new LinearLayout(context);
		
		pointsLayoutLayoutParams.topMargin = topMargin;
		pointsLayoutLayoutParams.bottomMargin = bottomMargin;
		
		pointsLayout.setLayoutParams(pointsLayoutLayoutParams);
		
		// The pager is added first so the dot row, added second, is drawn over it; getChildViewAt2
		// relies on this order.
		addView(viewPager);
		addView(pointsLayout);
	}

	/**
	 * 一经调用该方法，pointsLayout里面的点就全部被移除，
	 * 所以 新的点点是依据list中的视图个数来决定的。所以调用该方法前请确保已经添加水平方向属性以及其他配置，不然显示没布局~
	 * @param list
	 */
	public void setAdapter(List<View> list){
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new PointViewPagerAdapter(list));
		addPointImageView(list);
	}

	private void addPointImageView(List<View> list) {
		// The old dots are removed so that calling setAdapter again does not append a second set.
		pointsLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_height, img_height);
			lp.leftMargin = margin;
			// Margins go only between dots, so three 10 px dots with a margin of 5 take 3*10 + 2*5
			// = 40 px.
			if(i == 0){
				lp.leftMargin=0;
			}
			ImageView image = new ImageView(context);
			image.setImageResource(i == 0 ? drawable_clicked : drawable_unclicked);
			image.setLayoutParams(lp);
			pointsLayout.addView(image);
		}
	}
	
	public void setPointLayoutGravtiy(int ...verbs){
		for (int verb : verbs) {
			// addRule with a single argument only suits verbs that need no anchor view, such as
			// CENTER_HORIZONTAL or ALIGN_PARENT_TOP.
			pointsLayoutLayoutParams.addRule(verb);
		}
	}

	/**
	 * 设置图标的高度与宽度，由于高度与宽度相等，所以此方法只需要传入其中一个就可以
	 * @param height
	 */
	public void setPointImageHeight(int height){
		// Affects only the dots created by a later setAdapter.
		img_height = DensityUtils.dp2px(context, height);
	}

	/**
	 * 设置 图片间的边距
	 * @param margin
	 */
	public void setPointMargin(int margin){
		this.margin = DensityUtils.dp2px(context, margin);
	}
	/**
	 * 设置点点 的布局 上下间距
	 */
	public void setPointLayoutTopAndBottomMargin(int topMargin, int bottomMargin){
		this.topMargin = DensityUtils.dp2px(context,topMargin);
		this.bottomMargin = DensityUtils.dp2px(context, bottomMargin);
		// Written straight into the attached params, and the row picks them up on its next layout.
		pointsLayoutLayoutParams.topMargin = this.topMargin;
		pointsLayoutLayoutParams.bottomMargin = this.bottomMargin;
	}
	
	/**
	 * 设置 点的大小和边距, 上边距，和下边距
	 */
	public void setPointLayoutAttributes(int height, int margin, int topMargin, int bottomMargin){
		setPointImageHeight(height);
		setPointMargin(margin);
		setPointLayoutTopAndBottomMargin(topMargin,bottomMargin);
	}
	
	public void setCurrentItem(int item){
		viewPager.setCurrentItem(item);
	}
	/**
	 * 获取本布局中指定位置的子视图
	 */
	public View getChildViewAt2(int index){
		// Index 0 is the pager and index 1 the dot row, as added in init, and any children
		// inflated from XML come after them.
		return this.getChildAt(index);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < pointsLayout.getChildCount(); i++) {
			ImageView img = (ImageView) pointsLayout.getChildAt(i);
			// For example, position 2 of four pages highlights the third dot and clears the other
			// three.
			img.setImageResource(i == position ? drawable_clicked : drawable_unclicked);
		}
		// The listener is optional, and with none set only the dots change.
		if(listener != null){
			listener.onPageSelected(position);
		}
	}
	
	public void setPointOnPageSelectedListener(PointOnPageSelectedListener l){
		listener = l;
	}
	
	public interface PointOnPageSelectedListener{
		public void onPageSelected(int position);
	}
}
