/*
 * Menu screen for marketing tools with two rows, home red packets and fan push; only the
 * red-packet row has a click handler, which opens HomeRedMoneyActivity.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.CommonItem;

public class MarketingPlatformActivity extends BaseActivity{
	
	public MarketingPlatformActivity() {
		super(R.layout.activity_marketing_platform);
	}
	private CommonItem pushCommonItem,redMoneyCommonItem;

	@Override
	protected void init() {
		pushCommonItem=(CommonItem) findViewById(R.id.pushCommonItem);
		redMoneyCommonItem=(CommonItem) findViewById(R.id.redMoneyCommonItem);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("营销平台");
		// The "3家" count on the right is fixed text set here, not loaded data.
		redMoneyCommonItem.setLeftText("首页红包",17,0xff585858)
		.setRightImage(R.drawable.arrow_right_grey, 15, 10, 15)
		.setRightText("3家",17,0xff747474).setPaddingg(0, 13, 0, 13)
		.setTopDividerVisable(true)
		.setBottomDividerVisable(true);
		
		pushCommonItem.setLeftText("粉丝推送",16,0xff585858)
		.setRightImage(R.drawable.arrow_right_grey, 15, 10, 10).setPaddingg(0, 13, 0, 13)
		.setBottomDividerVisable(true);
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void setListener() {
		redMoneyCommonItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoActivity(HomeRedMoneyActivity.class,null);
			}
		});
	}

}
