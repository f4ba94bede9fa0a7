/*
 * Menu screen for the consumption reward type: one row opens MemberConsumeActivity and the other
 * opens MemberConsumeNoLimitActivity, both with no extras.
 */
package com.meltara.app.morning.activity.member;

import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;

/**
 * 选择消费返类型
 */
public class MemberConsumeTypeActivity extends BaseActivity {

	/**
	 * Content comes from the activity_member_consume_type layout, whose two rows are wired up in
	 * setListener.
	 */
	public MemberConsumeTypeActivity() {
		super(R.layout.activity_member_consume_type);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("消费返");
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		getView(R.id.add_consume_type_limit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(MemberConsumeActivity.class, null);
			}
		});

		getView(R.id.add_consume_type_nolimit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(MemberConsumeNoLimitActivity.class, null);
			}
		});
	}
}
