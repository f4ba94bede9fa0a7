/*
 * Shows three bundled images as swipeable pages with a dot indicator, and opens LoadActivity when
 * the submit view is tapped. init prepares the image options and the pager. initView builds one
 * ImageView per drawable and hands the finished list to the pager.
 */
package com.meltara.app.morning.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.view.PointViewPager;

import java.util.ArrayList;

public class IntroductionActivity extends BaseActivity{
	private PointViewPager mPager;
	private ArrayList<View> viewList =new ArrayList<View>();
	private DisplayImageOptions options;

	public IntroductionActivity() {
		super(R.layout.activity_introduction);
	}
	
	@Override
	protected void init() {
		mPager = (PointViewPager) findViewById(R.id.introduction_viewpager);
		// Images are cached in memory only, not on disk, and decoded as ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0) // resource or  drawable
				.showImageForEmptyUri(0) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	protected void initView() {
		mTitleBar.setVisibility(View.GONE);
		// Page order follows argument order, and the pager gets the list only after it is filled.
		addBitmapToList(R.drawable.introduction1,R.drawable.introduction2,R.drawable.introduction3);
		mPager.setAdapter(viewList, R.layout.point_viewpager_introduction,R.layout.point_viewpager_point_cell,R.drawable.introduction_point_click,R.drawable.introduction_point_unclick);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(LoadActivity.class, null);
				// Finishing here keeps back navigation from returning to the introduction.
				finish();
			}
		});
	}
	
	private void addBitmapToList(int... drawableResource){
		for (int i : drawableResource) {
			ImageView img=new ImageView(this);
			ImageLoader.getInstance().displayImage("drawable://"+i, img, options);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			viewList.add(img);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
