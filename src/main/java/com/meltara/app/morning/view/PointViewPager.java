/*
 * Pairs a NoScrollViewPager with a row of indicator dots, both found in a layout that setAdapter
 * inflates into this view. The page change listener repaints every dot so that only the one at the
 * selected index uses the clicked drawable. The caller supplies the pages as ready-made views, and
 * the static adapter shows those same objects.
 */
package com.meltara.app.morning.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltara.app.morning.R;

import java.util.List;

/**
 * 功能描述：生成 一个pagerview, 以及下面的点的集合。<br>
 */
public class PointViewPager extends RelativeLayout{
	private LinearLayout pointsLayout;
	private NoScrollViewPager mViewPager;
	/**
	 * Layout and drawable resource ids passed to setAdapter, and the listener reads the two
	 * drawables.
	 */
	private int LAYOUT_VIEW, LAYOUT_IMAGE_POINT, DRAWABLE_CLICKED, DRAWABLE_UN_CLICKED;
	private Context context;
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < pointsLayout.getChildCount(); i++) {
				// Each dot view must contain an ImageView with the id img.
				ImageView img = (ImageView) pointsLayout.getChildAt(i).findViewById(R.id.img);
				img.setImageResource(i == arg0?DRAWABLE_CLICKED:DRAWABLE_UN_CLICKED);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	public PointViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setAdapter(List<View> list, int layout_view, int layout_point, int drawable_click, int drawable_unclicked){
		this.LAYOUT_VIEW = layout_view;
		this.LAYOUT_IMAGE_POINT = layout_point;
		this.DRAWABLE_CLICKED = drawable_click;
		this.DRAWABLE_UN_CLICKED = drawable_unclicked;
		// The inflated layout must contain a LinearLayout with the id layout_point and a
		// NoScrollViewPager with the id viewPager.
		LayoutInflater.from(context).inflate(LAYOUT_VIEW, this, true);
		pointsLayout = (LinearLayout) findViewById(R.id.layout_point);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(listener);
		mViewPager.setAdapter(new PointViewPagerAdapter(list));
		// One dot is made per page, with the first highlighted to match the pager's initial item;
		// for example, three pages give the dots clicked, unclicked, unclicked.
		for (int i = 0; i < list.size(); i++) {
			View view1 = LayoutInflater.from(context).inflate(LAYOUT_IMAGE_POINT, null);
			ImageView image = (ImageView) view1.findViewById(R.id.img);
			image.setImageResource(i == 0?DRAWABLE_CLICKED:DRAWABLE_UN_CLICKED);
			pointsLayout.addView(view1);
		}
	}
	
	
	
	public void setPointLayoutVisable(boolean b){
		// Dot visibility and the pager's no-scroll flag always change together, in opposite
		// directions, and INVISIBLE keeps the row's space.
		pointsLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		mViewPager.setNoScroll(!b);
	}
	
	static class PointViewPagerAdapter extends PagerAdapter{
		private List<View> list;

		public PointViewPagerAdapter(List<View> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}


		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Matches by identity, which works because instantiateItem returns the page view
			// itself as its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A View can have only one parent, so each entry in the list must be a distinct view
			// that is not attached elsewhere.
			container.addView(list.get(position));
			return list.get(position);
		}
	}
	
}
