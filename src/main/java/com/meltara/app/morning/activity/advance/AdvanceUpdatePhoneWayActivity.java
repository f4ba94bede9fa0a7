/*
 * Lets the user choose how the phone change is verified. Either choice opens
 * AdvanceInputPhoneActivity with a type extra: "1" for the original phone, shown with the
 * revMobilePhone extra in its title, or "2" for the bank card's reserved phone.
 */
package com.meltara.app.morning.activity.advance;

import android.os.Bundle;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.ListViewItem;

//修改手机方式
public class AdvanceUpdatePhoneWayActivity extends BaseActivity {

	private ListViewItem phone;
	private ListViewItem bankPhone;

	public AdvanceUpdatePhoneWayActivity() {
		super(R.layout.activity_advance_update_phone_way);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("修改方式");
	}

	@Override
	protected void initView() {
		phone = (ListViewItem) getView(R.id.default_phone);
		bankPhone = (ListViewItem) getView(R.id.bank_phone);
		phone.setTitleText("用原手机("
				+ getIntent().getExtras().getString("revMobilePhone") + ")来验证");
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// This type value is carried forward and later decides the hint and the request
				// type in AdvanceUpdatePhoneActivity.
				bundle.putString("type", "1");// 类型1原手机2预留手机
				gotoActivity(AdvanceInputPhoneActivity.class, bundle);
			}
		});
		bankPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				gotoActivity(AdvanceInputPhoneActivity.class, bundle);
			}
		});
	}
}
