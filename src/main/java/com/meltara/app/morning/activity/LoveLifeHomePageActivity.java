/*
 * Hosts three tabs as fragments under one bottom bar and guards the screen with a pattern lock
 * dialog. Each fragment is created on its first selection and kept in list by tab index, then only
 * hidden or shown, so it keeps its state; changeItem repaints the bar to match. Back must be
 * pressed twice within two seconds to leave. Depending on a saved mode, the lock dialog appears
 * when the app leaves the foreground or on a rightward swipe across the tab bar.
 */
package com.meltara.app.morning.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.fragment.BaseHomeFragment;
import com.meltara.app.morning.fragment.LifecircleFragment;
import com.meltara.app.morning.fragment.SettingFragment;
import com.meltara.app.morning.fragment.TransactionManagerFragment;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.NinePasswordDialog;
import com.umeng.analytics.MobclickAgent;

public class LoveLifeHomePageActivity extends FragmentActivity implements BaseHomeFragment.IFragmentSwitchApp {
	/**
	 * Indexed by tab position 0 to 2; a null slot means that tab has not been opened yet.
	 */
	private Fragment[] list = new Fragment[3];
	private FragmentManager mFragmentManager;
	private LinearLayout tabhost;
	private boolean isExit;
	/**
	 * Icons per tab position for the unselected and selected states; each array holds three
	 * entries, matched to the tab children by index.
	 */
	private int[] img_no = { R.drawable.tabhost1_no, R.drawable.tabhost2_no, R.drawable.tabhost3_no };
	private int[] img_yes = { R.drawable.tabhost1_yes, R.drawable.tabhost2_yes, R.drawable.tabhost3_yes };
	private boolean isLoveLife;
	private float x1, x2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelife_home_page);
		AppManager.getAppManager().addActivity(this);
		SPUtils.put(this,"isDialogShow", false );
		tabhost = (LinearLayout) findViewById(R.id.tabhost);
		
		mFragmentManager = getSupportFragmentManager();
		initTab();
		showFragment(0);
	}

	private void initTab() {
		int size = tabhost.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = tabhost.getChildAt(i);
			final int position = i;
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Switching on ACTION_DOWN reacts as soon as the finger lands; returning false
					// leaves the event unconsumed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						showFragment(position);
					}
					return false;
				}
			});
		}
	}

	public void showFragment(int _index) {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		for (Fragment fragment : list) {
			if (fragment != null)
				fragmentTransaction.hide(fragment);
		}
		// An index of -1 hides every tab without showing one, and changeItem then marks no tab as
		// selected.
		if (_index != -1) {
			if (list[_index] == null) {
				createFragment(_index);
				fragmentTransaction.add(R.id.content, list[_index], _index + "");
			} else {
				fragmentTransaction.show(list[_index]);
			}
		}
		// If commit throws IllegalStateException, the exception is dropped and the bar is not
		// repainted.
		try {
			fragmentTransaction.commit();
			changeItem(_index);
		} catch (IllegalStateException e) {
		}
	}

	private void changeItem(int id) {
		tabhost = (LinearLayout) findViewById(R.id.tabhost);
		int size = tabhost.getChildCount();
		for (int i = 0; i < size; i++) {
			// Each tab child must be a LinearLayout with the icon at position 0 and the label at
			// position 1.
			LinearLayout layout = (LinearLayout) tabhost.getChildAt(i);
			ImageView img = (ImageView) layout.getChildAt(0);
			TextView tv = (TextView) layout.getChildAt(1);
			if (i == id) {
				img.setImageResource(img_yes[i]);
				tv.setTextColor(0xFF5BBB01);
			} else {
				img.setImageResource(img_no[i]);
				tv.setTextColor(0xFF8B8B8B);
			}
		}
	}

	private void createFragment(int _index) {
		switch (_index) {
			case 2:
				list[_index] = new SettingFragment();
				break;
			case 0:
				// The home tab is given this activity, which implements the switchApp callback.
				list[_index] = new LifecircleFragment(Config.URL_LIFECIRCLECOMMON_HOMEPAGE,R.layout.main_lifecircle_viewpager,this);
				break;
			case 1:
				list[_index] = new TransactionManagerFragment();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A launch carrying ifFromTickets 1 or ifFromCashierMainActivity 2 skips the double-press
		// rule and leaves on the first back press.
		if (keyCode == KeyEvent.KEYCODE_BACK && (this.getIntent().getIntExtra("ifFromTickets", 0)) != 1
				&& (this.getIntent().getIntExtra("ifFromCashierMainActivity", 0)) != 2) {
			if (!isExit) {
				isExit = true;
				MyUtil.showToast(getApplicationContext(), "再点击一次返回键退出", Toast.LENGTH_SHORT);
				// After 2000 ms the flag resets, so the second press must land inside that window
				// to exit.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With TYPE_NINE_PASSWORD set to 1, the dialog is shown when this screen stops while the
		// app is not in the foreground.
		if (!MyUtil.isAppOnForeground(this) && (Integer) SPUtils.get(this,"TYPE_NINE_PASSWORD",0)==1) {
			NinePasswordDialog dialog = new NinePasswordDialog(this);
			dialog.show(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The default here is -1 and the default in onStop is 0, so an unset key turns on neither
		// lock path.
		if ((Integer) SPUtils.get(this,"TYPE_NINE_PASSWORD",-1)==0) {
			// a rightward swipe across the tab bar opens the pattern lock dialog
			tabhost.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x1 = event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// x2 holds the horizontal distance travelled: down at 100 and up at 200
						// gives 100, which is above 70 and opens the dialog, while a short or
						// leftward swipe does nothing.
						x2 = event.getX() - x1;
						if (x2 > 70f) {
							NinePasswordDialog dialog = new NinePasswordDialog(LoveLifeHomePageActivity.this);
							dialog.show(null);
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					}
					// Returning true claims the gesture, so the later ACTION_UP reaches this
					// listener.
					return true;
				}
			});
		} else {
			// Clearing the listener in every other mode stops an earlier swipe lock from staying
			// active.
			tabhost.setOnTouchListener(null);
		}
	}

	@Override
	public void switchApp(boolean isLoveLife, int position) {
		this.isLoveLife = isLoveLife;
		showFragment(position);
	}
}
