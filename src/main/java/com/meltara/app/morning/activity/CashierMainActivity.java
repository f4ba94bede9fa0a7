/*
 * Home screen for the cashier role that switches between two modes, held in isLoveLife, each with
 * its own title, header colors and grid of shortcut icons. init reads the starting mode from the
 * launching intent, builds the grid and fires background requests for the user's company and name
 * and for the Alipay flag, which is stored in preferences. initFirstView and notSeparated can
 * instead pick the mode from saved preferences. When the header offers a switch menu, the popup
 * built by initDialog flips the mode, saves the choice and rebuilds the grid. Taps on the header,
 * the info panel, the money button and the grid items open other screens, and the back key needs
 * two presses within two seconds to leave.
 */
package com.meltara.app.morning.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.DownLoadUtil;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.life.CashierDataSummaryActivity;
import com.meltara.app.morning.activity.messege.MessegeActivity;
import com.meltara.app.morning.activity.money.GetMoneyActivity;
import com.meltara.app.morning.activity.service.ServiceCaptureActivity;
import com.meltara.app.morning.adapter.HomeIconAdapter;
import com.meltara.app.morning.bean.HomeIconData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.DialogWindow;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView username;
	private TextView userRealName;
	private GridView mGridView;
	private LinearLayout infoLayout;

	/**
	 * Backs the grid. onItemClick looks entries up by position, so it must match the adapter last
	 * set in initGridView.
	 */
	private List<HomeIconData> lists = new ArrayList<HomeIconData>();
	protected TextView lifeTv, lifecircleTv, titleTv;
	protected RelativeLayout titleRel;
	/**
	 * isExit is true only during the two-second window after a first back press. isLoveLife
	 * selects which icon set and header colors are shown.
	 */
	private boolean isExit, isLoveLife;
	/**
	 * Built lazily on the first title tap and reused on later taps.
	 */
	protected PopupWindow selectMenu = null;

	public CashierMainActivity() {
		super(R.layout.activity_cashier_main);
	}

	@Override
	protected void init() {
		mTitleBar.setVisibility(View.GONE);
		// Resets the saved isDialogShow flag to false each time the screen is set up.
		SPUtils.put(this, "isDialogShow", false);
		mGridView = (GridView) findViewById(R.id.gridView);
		username = (TextView) findViewById(R.id.username);
		userRealName = (TextView) findViewById(R.id.userRealName);
		titleTv = getView(R.id.honmepage_title);
		titleTv.setTextColor(Color.WHITE);
		titleRel = getView(R.id.honmepage_title_rel);
		infoLayout = getView(R.id.layout_info);

		// The launching intent must carry an extras bundle, since getExtras() is dereferenced
		// directly. A missing isLoveLife key reads as false.
		isLoveLife = getIntent().getExtras().getBoolean("isLoveLife");
		titleTv.setText(isLoveLife ? "爱生活" : getResources().getString(R.string.home_title));
		// The header and the info panel always get the same color for a given mode.
		titleRel.setBackgroundColor(isLoveLife ? 0xff4CB158 : 0xff3F454F);
		infoLayout.setBackgroundColor(!isLoveLife ? 0xff3F454F : 0xff4CB158);

		initGridView();
		getInformation();
		getAilpayStatus();

		// The callback ignores its type and isStop arguments and always asks DownLoadUtil for an
		// update check with true.
		new DialogWindow(mContext, "1", new DialogWindow.IDialogWindow() {
			@Override
			public void callback(int type, boolean isStop) {
				DownLoadUtil.getInstance(mContext).getUpdate(true);
			}
		}, null);
	}
	
	/**
	 * 获取支付宝收款状态
	 */
	private void getAilpayStatus() {
		HttpUtil httpUtil = new HttpUtil(this, Config.URL_CHECKHASALIPAYL, Config.URL_CHECKHASALIPAYL);
		httpUtil.setShouldCache();
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				// Only a result of 200 updates the stored isAilpay value. Errors are ignored, so
				// the previously saved value stays.
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					SPUtils.put(getApplicationContext(),"isAilpay", jsonObject.getBoolean("isOpenAlipay"));
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		});
	}

	private void initFirstView() {
		// With separation on, themePlatform 2 forces love-life mode and 3 forces the other mode.
		// Any other platform value, or separation off, falls back to the saved user choice in
		// notSeparated.
		if ((Boolean) SPUtils.get(getApplicationContext(), "isSeparation", false)) {
			switch ((int) SPUtils.get(getApplicationContext(), "themePlatform", 0)) {
				case 2:
					isLoveLife = true;
					break;
				case 3:
					isLoveLife = false;
					break;
				default:
					notSeparated();
					break;
			}
		} else
			notSeparated();

		// selectLifeCicle is stored as the inverse of the chosen mode.
		SPUtils.put(mContext, "selectLifeCicle", !isLoveLife);
		// The drop-down arrow and the menu appear only when separation is off and hasLifeCircle is
		// true. With separation on, the mode is fixed by the server platform value.
		if (!(Boolean) SPUtils.get(getApplicationContext(), "isSeparation", false)
				&& (Boolean) SPUtils.get(getApplicationContext(), "hasLifeCircle", false)) {//权限判断
			viewDrawableRight(titleTv, R.drawable.icon_triangle_white_down, 11, 6);
			titleTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewDrawableRight(titleTv, R.drawable.icon_triangle_white_up, 11, 6);
					// Creates the popup once, then always anchors it below the title bar.
					if (selectMenu == null) {
						initDialog();
						selectMenu.showAsDropDown(titleRel);
					} else
						selectMenu.showAsDropDown(titleRel);
				}
			});
		}
		titleTv.setText(isLoveLife ? "爱生活" : "生活圈");
		titleRel.setBackgroundColor(isLoveLife ? 0xff4CB158 : 0xff3F454F);
		infoLayout.setBackgroundColor(!isLoveLife ? 0xff3F454F : 0xff4CB158);
		viewDrawableRight(isLoveLife ? lifeTv : lifecircleTv, R.drawable.icon_menu_select, 22, 15);
		initGridView();
	}

	/**
	 * 默认展示
	 */
	private void notSeparated() {
		// -1 means no saved choice. In that case love-life mode is used unless hasLifeCircle is
		// true. The popup writes 1 or 2, and any other value leaves isLoveLife unchanged.
		int type = (int) SPUtils.get(getApplicationContext(), "isSelectLoveLife", -1);
		switch (type) {
			case -1:
				isLoveLife = !(Boolean) SPUtils.get(getApplicationContext(), "hasLifeCircle", false);
				break;
			case 1:
				isLoveLife = true;
				break;
			case 2:
				isLoveLife = false;
				break;
		}
	}

	@Override
	protected void viewDrawableRight(TextView name, int res, int width, int height) {
		// setCompoundDrawables draws nothing without explicit bounds, so the dp size is converted
		// to pixels first. For example, the header arrow is 11 by 6 dp.
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, DensityUtils.dp2px(mContext, width),
				DensityUtils.dp2px(mContext, height));
		name.setCompoundDrawables(null, null, drawable, null);
	}

	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_switch_app, null);
		lifeTv = (TextView) view.findViewById(R.id.menu_life);
		lifecircleTv = (TextView) view.findViewById(R.id.menu_lifecircle);
		lifeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the mode that is already active only closes the menu. Otherwise the
				// choice is saved as 1, the header is recolored, the check mark moves to this item
				// and the grid is rebuilt.
				if (isLoveLife)
					selectMenu.dismiss();
				else {
					SPUtils.put(mContext,"isSelectLoveLife",1);
					titleTv.setText("爱生活");
					titleRel.setBackgroundColor(0xff4CB158);
					infoLayout.setBackgroundColor(0xff4CB158);
					viewDrawableRight(lifeTv, R.drawable.icon_menu_select, 22, 15);
					lifecircleTv.setCompoundDrawables(null, null, null, null);
					isLoveLife = true;
					initGridView();
					selectMenu.dismiss();
				}
			}
		});
		lifecircleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the mirror of the other menu item, saving 2 and switching to the other
				// mode.
				if (!isLoveLife)
					selectMenu.dismiss();
				else {
					SPUtils.put(mContext,"isSelectLoveLife",2);
					titleTv.setText("生活圈");
					titleRel.setBackgroundColor(0xff3F454F);
					infoLayout.setBackgroundColor(0xff3F454F);
					viewDrawableRight(lifecircleTv, R.drawable.icon_menu_select, 22, 15);
					lifeTv.setCompoundDrawables(null, null, null, null);
					isLoveLife = false;
					initGridView();
					selectMenu.dismiss();
				}
			}
		});
		// Fills the screen with a translucent dark backdrop. Because the popup is focusable and
		// touchable outside, a tap outside it or the back key dismisses it.
		selectMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		selectMenu.setAnimationStyle(R.style.PopuWindowAnimation);
		selectMenu.setFocusable(true);
		selectMenu.setOutsideTouchable(true);
		selectMenu.setBackgroundDrawable(new ColorDrawable(0x60000000));
		selectMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Puts back the down arrow that the title click swapped for the up arrow.
				viewDrawableRight(titleTv, R.drawable.icon_triangle_white_down, 11, 6);
			}
		});
	}

	/**
	 * 获取生活圈显示状态
	 */
	private void getLifeCirclePower() {
		HttpUtil httpUtil = new HttpUtil(this, Config.URL_CHECK_LIFE_CIRCLE_STATUS, "URL_CHECK_LIFE_CIRCLE_STATUS");
		httpUtil.setShouldCache();
		httpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				// Runs on success and failure alike, so the user info always refreshes after this
				// request ends.
				getInformation();
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					SPUtils.put(getApplicationContext(), "hasLifeCircle", jsonObject.getInt("isShow") == 1);
					SPUtils.put(getApplicationContext(), "isSeparation", jsonObject.getInt("isOpen") == 1);
					SPUtils.put(getApplicationContext(), "themePlatform", jsonObject.getInt("platform"));
					// initFirstView runs only while isFirstStartActicity is still unset or true.
					// The flag is cleared after any response with result 200, so later responses
					// keep the current mode.
					if ((Boolean) SPUtils.get(getApplicationContext(), "isFirstStartActicity", true))
						initFirstView();
					SPUtils.put(getApplicationContext(), "isFirstStartActicity", false);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
				getInformation();
			}
		}, false);
	}

	private void getInformation() {
		HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_USER_INFO, TAG);
		mHttpUtil.setShouldCache();
		mHttpUtil.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject json, int key, int posTag) throws JSONException {
				// A non-200 result shows the server's msg as a long toast. Network errors are
				// silent.
				if (json.getInt("result") == 200) {
					JSONObject jsonObject = json.getJSONObject("data");
					username.setText(jsonObject.getString("company"));
					userRealName.setText(jsonObject.getString("username"));
				} else MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_LONG);

			}

			@Override
			public void ErrOperation(VolleyError error, int key, int posTag) {
			}
		});

	}

	protected void initGridView() {
		// Clearing first makes a mode switch replace the icons instead of appending to them. The
		// third constructor argument is the type code that onItemClick switches on.
		lists.clear();
		if (isLoveLife) {
			lists.add(new HomeIconData("卡券", R.drawable.icon_kaquan, 1));
			lists.add(new HomeIconData("交易记录", R.drawable.jiaoyi, 6));
			findViewById(R.id.getMoney).setVisibility(View.VISIBLE);
		} else {
			lists.add(new HomeIconData("交易记录", R.drawable.icon_dingdan_luse, 7));
			lists.add(new HomeIconData("数据汇总", R.drawable.icon_shujuhuizong_huangse, 18));
			lists.add(new HomeIconData("扫一扫核销", R.drawable.icon_scan_service, 19));
			findViewById(R.id.getMoney).setVisibility(View.VISIBLE);
			// Sets three columns for the three icons of this mode.
			mGridView.setNumColumns(3);
		}
		mGridView.setAdapter(new HomeIconAdapter(mContext, lists));
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setEvent() {
		// Starts a Umeng update check when events are set up.
		UmengUpdateAgent.update(mContext);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.layout_info).setOnClickListener(this);
		findViewById(R.id.getMoney).setOnClickListener(this);
		getView(R.id.message_iv_rel).setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Declared final so the nested getMoney callback can add flag 7 to this same bundle.
		final Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.message_iv_rel:
				bundle.putBoolean("isLoveLife", isLoveLife);
				gotoActivity(MessegeActivity.class, bundle);
				break;
			case R.id.layout_info:
				bundle.putInt("type", 2);
				gotoActivity(FragmentContainerActivity.class, bundle);
				break;
			case R.id.getMoney:
				// The receivables permission is checked only when the dialog's callback reports
				// isStop as false. A result of 200 opens GetMoneyActivity, and any other result
				// shows the server's msg in a dialog.
				new DialogWindow(mContext, "3", new DialogWindow.IDialogWindow() {
					@Override
					public void callback(int type, boolean isStop) {
						if (!isStop) {
							HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_CKECK_RECEIVABLESROLE, Config.URL_CKECK_RECEIVABLESROLE);
							httpUtil.send(new HttpInterface.HttpUtilListener() {
								@Override
								public void Operation(JSONObject json, int key, int posTag) throws JSONException {
									if (json.getInt("result") == 200) {
										bundle.putInt("flag", 7);
										gotoActivity(GetMoneyActivity.class, bundle);
									} else {
										new DialogFactory().getDialog(mContext, json.getString("msg"), "确定", null);
									}
								}

								@Override
								public void ErrOperation(VolleyError error, int key, int posTag) {

								}
							});
						}
					}
				}, v);
				break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Maps the tapped icon's type code to a destination. Codes 6 and 7 both open
		// FragmentContainerActivity, which picks its fragment from the type extra (3 or 4).
		switch (lists.get(position).type) {
			case 6://交易记录
				Intent intent1 = new Intent(this, FragmentContainerActivity.class);
				intent1.putExtra("type", 3);
				startActivity(intent1);
				break;
			case 7://交易记录
				Intent intent2 = new Intent(this, FragmentContainerActivity.class);
				intent2.putExtra("type", 4);
				startActivity(intent2);
				break;
			case 18://数据汇总
				gotoActivity(CashierDataSummaryActivity.class, null);
				break;
			case 19://扫一扫核销
				gotoActivity(ServiceCaptureActivity.class, null);
				break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first key press shows a hint and starts a 2000 ms window. A second press inside that
		// window goes to the default handling, which for back closes the screen. Other keys go
		// to super.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		// Stays false on the first press, so the key counts as handled and the screen stays open.
		Boolean state = false;

		if (!isExit) {
			isExit = true;
			MyUtil.showToast(getApplicationContext(), "再点击一次返回键退出", Toast.LENGTH_SHORT);
			// The Handler is created on the UI thread, so the reset runs on the same thread that
			// reads isExit.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else state = super.onKeyDown(keyCode, event);
		return state;

	}
}
