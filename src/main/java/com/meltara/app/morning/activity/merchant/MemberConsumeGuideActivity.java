/*
 * Shows a static usage guide: a title bar in dark with white text and no divider, above one full
 * image added into the base layout.
 */
package com.meltara.app.morning.activity.merchant;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;

public class MemberConsumeGuideActivity extends BaseActivity {

	/**
	 * Passes null instead of a layout id, and init supplies the content as an ImageView through
	 * addViewInBase.
	 */
	public MemberConsumeGuideActivity() {
		super(null);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("使用指南");
		mTitleBar.setTitleBarBackground(0xFF313743);
		mTitleBar.getDivider().setVisibility(View.GONE);
		mTitleBar.setTitleTextColor(Color.WHITE);

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.WHITE);
		imageView.setImageResource(R.drawable.bg_merchant_consume_guide);
		addViewInBase(imageView);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {

	}

}
