/*
 * Hosts one fragment chosen by the type extra: 2, the default, shows settings and 4 shows
 * transaction management, both with showLeft set to 1. When started with a showDialog extra, it
 * closes the newest nine-password dialog and reopens one if TYPE_NINE_PASSWORD is saved as 1. It
 * registers with AppManager while alive and reports resume and pause to Umeng analytics.
 */
package com.meltara.app.morning.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.meltara.app.morning.R;
import com.meltara.app.morning.fragment.SettingFragment;
import com.meltara.app.morning.fragment.TransactionManagerFragment;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.NinePasswordDialog;
import com.umeng.analytics.MobclickAgent;

public class FragmentContainerActivity extends FragmentActivity {
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// Any value other than -1 triggers this, and the value itself is not used.
		if (getIntent().getIntExtra("showDialog", -1) != -1) {
			NinePasswordDialog.isShow = false;
			// Dismisses only the last entry in the list, and only when the list is not empty.
			if (NinePasswordDialog.dialogs.size() - 1 >= 0)
				NinePasswordDialog.dialogs.get(NinePasswordDialog.dialogs.size() - 1).dismiss();
			if ((int) SPUtils.get(this, "TYPE_NINE_PASSWORD", 0) == 1)
				new NinePasswordDialog(this).show(null);
		}
		type = getIntent().getIntExtra("type", 2);
		AppManager.getAppManager().addActivity(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		switch (type) {
			case 2:// 个人信息
				fragment = new SettingFragment();
				bundle.putInt("showLeft", 1);
				break;
			case 4:// 交易管理
				fragment = new TransactionManagerFragment();
				bundle.putInt("showLeft", 1);
				break;
		}
		// other types have no fragment to show
		if (fragment != null) {
			fragment.setArguments(bundle);
			ft.replace(R.id.framelayout, fragment);
			ft.commit();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the AppManager registration made in onCreate.
		AppManager.getAppManager().removeActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shows the password dialog again once the app has left the foreground, if the lock type
		// is still 1.
		if (!MyUtil.isAppOnForeground(this) && (int) SPUtils.get(this, "TYPE_NINE_PASSWORD", 0) == 1)
			new NinePasswordDialog(this).show(null);
	}


}
