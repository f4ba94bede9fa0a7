package com.meltara.app.morning.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.MainTabhostAdapter;
import com.meltara.app.morning.bean.EventBusMainTabhost;
import com.meltara.app.morning.bean.MainTabhostData;
import com.meltara.app.morning.fragment.BaseHomeFragment;
import com.meltara.app.morning.fragment.LifecircleFragment;
import com.meltara.app.morning.fragment.MessegeFragment;
import com.meltara.app.morning.fragment.SettingFragment;
import com.meltara.app.morning.fragment.TransactionManagerFragment;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.NinePasswordDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the four main tabs, each with a lazily created fragment kept in list at the same index as
 * its tab cell.
 */
public class HomePageActivity extends FragmentActivity{
	private Fragment[] list = new Fragment[4];
	private FragmentManager mFragmentManager;
	private boolean isExit;
	private GridView tabGridView;
	private MainTabhostAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		AppManager.getAppManager().addActivity(this);
		// Resets the "isDialogShow" flag on every creation of this screen.
		SPUtils.put(this,"isDialogShow", false );
		tabGridView = (GridView) findViewById(R.id.tabGridView);
		
		mFragmentManager = getSupportFragmentManager();
		initTab();
		showFragment(0);
		// Registered here and unregistered in onDestroy, so events reach this activity for its
		// whole lifetime, including while stopped.
		EventBus.getDefault().register(this);
	}

	private void initTab() {
		List<MainTabhostData> list=new ArrayList<MainTabhostData>();
		list.add(new MainTabhostData(MyUtil.getAssetsBitmap(this,R.string.home_tab_unselect),MyUtil.getAssetsBitmap(this,R.string.home_tab_select), "首页", true));
		list.add(new MainTabhostData(this, R.drawable.tabhost2_no, R.drawable.tabhost2_yes, "账单",false));
		list.add(new MainTabhostData(this, R.drawable.tabhost5_no, R.drawable.tabhost5_yes, "消息",false));
		list.add(new MainTabhostData(this, R.drawable.tabhost3_no, R.drawable.tabhost3_yes, "我",false));
		adapter =new MainTabhostAdapter(this, list);
		tabGridView.setAdapter(adapter);
		tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				showFragment(position);
			}
		});
		
		// Asks for the newest message ids so the message tab can show an unread badge before its
		// fragment is ever opened.
		HttpUtil httpUtil = new HttpUtil(this, Config.URL_NEWS_ID, "URL_NEWS_ID");
		httpUtil.send(new HttpInterface.HttpUtilListener() {
			@Override
			public void Operation(JSONObject response, int key,int posTag) throws JSONException {
				if (response.getInt("result") == 200) {
					String random = response.getString("random");
					String member = response.getString("member");
					// Joins the non-"0" ids with commas, e.g. random "12" and member "34" give
					// "12,34", and random "12" with member "0" gives "12". Both "0" leaves the
					// string empty and no badge is set.
					String idString="";
					if(!random.equals("0")){
						idString=random+",";
					}
					if(!member.equals("0")){
						idString+=member+",";
					}
					if(idString.length()!=0){
						idString=idString.substring(0, idString.length()-1);
						if(!EventBusMainTabhost.checkHasRead(HomePageActivity.this, idString)){
							// Index 2 is the message tab in the order built above.
							adapter.setUnreadMessage(2, 1);
						}
					}
				}
			}

			@Override
			public void ErrOperation(VolleyError error,int key,int posTag) {
			}
		}, false);
	}
	
	/**
	 * Hides every fragment already created, then adds or shows the chosen one in a single
	 * transaction. The fragment tag is the index as text. An index of -1 hides all fragments and
	 * shows none.
	 */
	public void showFragment(int _index) {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		for (Fragment fragment : list) {
			if (fragment != null)
				fragmentTransaction.hide(fragment);
		}
		if (_index != -1) {
			if (list[_index] == null) {
				createFragment(_index);
				fragmentTransaction.add(R.id.content, list[_index], _index + "");
			} else {
				fragmentTransaction.show(list[_index]);
			}
		}
		try {
			// commit throws IllegalStateException once the activity state has been saved. When
			// that happens, changeItem is skipped too, so the tab highlight does not move.
			fragmentTransaction.commit();
			adapter.changeItem(_index);
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Index order must match the tab cells built in initTab.
	 */
	private void createFragment(int _index) {
		switch (_index) {
			case 0:
				list[_index] = new LifecircleFragment(Config.URL_LIFECIRCLECOMMON_HOMEPAGE,R.layout.main_lifecircle_viewpager,new BaseHomeFragment.IFragmentSwitchApp() {
					@Override
					public void switchApp(boolean isLoveLife, int position) {
					}
				});
				break;
			case 1:
				list[_index] = new TransactionManagerFragment();
				break;
			case 2:
				list[_index] = new MessegeFragment();
				break;
			case 3:
				list[_index] = new SettingFragment();
				break;
		}
	}

	/**
	 * Runs on the main thread because the adapter updates views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void event(EventBusMainTabhost event){
		adapter.setUnreadMessage(event.position, event.num);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// When launched with "ifFromTickets" = 1 or "ifFromCashierMainActivity" = 2, back goes
		// straight to the default handling. Otherwise, a second press within 2000 ms is needed to
		// leave.
		if (keyCode == KeyEvent.KEYCODE_BACK && (this.getIntent().getIntExtra("ifFromTickets", 0)) != 1
				&& (this.getIntent().getIntExtra("ifFromCashierMainActivity", 0)) != 2) {
			if (!isExit) {
				isExit = true;
				MyUtil.showToast(getApplicationContext(), "再点击一次返回键退出", Toast.LENGTH_SHORT);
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
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shows the pattern dialog only when the app has left the foreground and
		// "TYPE_NINE_PASSWORD" is 1. The stored value must be an Integer for the cast to hold.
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
	}

}
