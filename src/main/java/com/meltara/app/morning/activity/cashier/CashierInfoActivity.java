/*
 * Shows one cashier's details passed in by the caller, lets the user switch the cashier's status
 * from the title bar, and opens editors for the cashier's name, password and role. The cashier
 * object, its list position and its store index arrive as extras in init. initView displays them,
 * and the status, name and role updates then change that same object in place. initView also
 * starts loading the role list, and the role picker opens only after that list has been parsed.
 * Leaving through the back key or the title bar's left button returns the edited object to the
 * caller.
 */
package com.meltara.app.morning.activity.cashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.ManageCashierData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CashierInfoLayout;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.WhellViewDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 账户信息界面
public class CashierInfoActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int WIDTH = 100;
	public static final int HEIGHT = 100;
	// 标记位置和是哪一个收银员
	private int position;// 在收银员列表中的位置
	private int id;// 第几家店
	private ManageCashierData.CashierData data = null;
	// 信息条目
	private CashierInfoLayout layoutName, layoutPasswor, layoutGroup,
			layoutWorkNumber, layoutRegisterTime, layoutRegisterIp,
			layoutLoadLastTime, layoutDayMoney, layoutweekMoney,
			layoutMonthMoney;
	private String[] groupStrings;
	/**
	 * Maps a row index of groupStrings to the server's role id; initRoles fills both, so
	 * groupStrings[i] and roles.get(i) describe the same role.
	 */
	private Map<Integer, Integer> roles = new HashMap<Integer, Integer>();
	/**
	 * Role id picked in the wheel dialog; read later when the confirm dialog's right button sends
	 * the update.
	 */
	private int roleId;
	/**
	 * Becomes true once initRoles has parsed a full role list; until then the role row ignores
	 * taps.
	 */
	private boolean isCanClick = false;

	public CashierInfoActivity() {
		super(R.layout.activity_cashier_info);
	}

	@Override
	protected void init() {

		// 获取传递过来的数据
		Bundle b = getIntent().getExtras();
		// initView reads the fields of data, so callers must supply the data extra along with
		// position and id.
		if (b != null) {
			position = b.getInt("position");
			id = b.getInt("id");
			data = (ManageCashierData.CashierData) b.getSerializable("data");
		}
		layoutName = (CashierInfoLayout) findViewById(R.id.layout_username);
		layoutPasswor = (CashierInfoLayout) findViewById(R.id.layout_password);
		layoutGroup = (CashierInfoLayout) findViewById(R.id.layout_group);
		layoutWorkNumber = (CashierInfoLayout) findViewById(R.id.layout_worknumber);
		layoutRegisterTime = (CashierInfoLayout) findViewById(R.id.layout_regiserTime);
		layoutRegisterIp = (CashierInfoLayout) findViewById(R.id.layout_registerIP);
		layoutLoadLastTime = (CashierInfoLayout) findViewById(R.id.layout_loadLastTime);
		layoutDayMoney = (CashierInfoLayout) findViewById(R.id.layout_dayMoney);
		layoutweekMoney = (CashierInfoLayout) findViewById(R.id.layout_weekMoney);
		layoutMonthMoney = (CashierInfoLayout) findViewById(R.id.layout_monthMoney);
	}

	@Override
	protected void initView() {
		// 设置标题
		mTitleBar.setTitleText("账户信息");
		// 设置信息
		layoutName.init("用户名", data.name, true);
		layoutPasswor.init("密码", data.pwd, true);
		layoutGroup.init("角色", data.group, true);
		layoutWorkNumber.init("工号", data.useranme, false);
		layoutRegisterTime.init("注册时间", data.create_time, false);
		layoutRegisterIp.init("注册IP", data.create_ip, false);
		layoutLoadLastTime.init("最后登录时间", data.last_logintime, false);
		layoutDayMoney.init("今日收银", data.todayCom, false);
		layoutweekMoney.init("本周收银", data.weekCom, false);
		layoutMonthMoney.init("本月收银", data.monthCom, false);
		// 设置是否启用开关
		setUnClickable(data.isDisable);

		// The role list loads asynchronously, so the role row does nothing when tapped until it
		// arrives.
		getList();
	}

	@Override
	protected void setListener() {
		layoutName.setOnClickListener(this);
		layoutPasswor.setOnClickListener(this);
		layoutGroup.setOnClickListener(this);
		mTitleBar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HttpUtil u = new HttpUtil(mContext,
						Config.URL_UPDATE_STATUS, "1");
				u.add("id", data.id);
				// Sends the opposite of the current flag: isDisable true sends 0, and false sends
				// 1. The local flag flips only after the server replies 200.
				u.add("status", (data.isDisable ? 0 : 1) + "");
				u.send(new HttpInterface.HttpUtilListener() {

					@Override
					public void Operation(JSONObject jb, int result, int status)
							throws JSONException {
						if (jb.getInt("result") == 200) {
							// Flip the flag (true becomes false, for example) and restyle the
							// rows. The error callback leaves everything unchanged, so the UI
							// keeps the last state the server accepted.
							data.isDisable = !data.isDisable ? true : false;
							setUnClickable(data.isDisable);
							MyUtil.showToast(mContext, jb.getString("msg"),
									Toast.LENGTH_SHORT);
						} else {
							MyUtil.showToast(mContext, jb.getString("msg"),
									Toast.LENGTH_LONG);
						}
					}

					@Override
					public void ErrOperation(VolleyError error, int result,
							int status) {
					}
				});

			}
		});
	}

	@Override
	public void leftClick(View v) {
		// Set the result before the base class handles the click, so the caller receives the
		// edited cashier.
		result();
		super.leftClick(v);
	}

	/**
	 * Returns the possibly edited cashier with its store index (id) and its list position.
	 * ManageCashierActivity's request-code-1 branch reads these same keys to replace the row in
	 * place.
	 */
	private void result() {
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("id", id);
		b.putSerializable("data", data);
		Intent intent = new Intent();
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key takes the same return path as the title's left button, so edits are
			// passed back either way.
			result();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setEvent() {
	}

	/**
	 * Request code for the rename screen, matched in onActivityResult.
	 */
	private final int UPDATE_USERNAME = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_USERNAME:
				// The parameter named data shadows the field, hence this.data. The new name is
				// stored on the cashier object, so result() returns it.
				this.data.name = data.getExtras().getString("name");
				layoutName.setRightText(this.data.name);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Row taps act only while data.isDisable is true, which ManageCashierActivity sets for a
		// nonzero server status.
		if (!this.data.isDisable)
			return;
		Intent intent = null;

		switch (v.getId()) {
		case R.id.layout_username:
			intent = new Intent(this, CashierChangeNameActivity.class);
			intent.putExtra("id", this.data.id);
			// Started for result so that the new name comes back under UPDATE_USERNAME; the
			// password screen below returns nothing.
			startActivityForResult(intent, UPDATE_USERNAME);
			break;
		case R.id.layout_password:
			intent = new Intent(this, CashierYanzhenPasswordActivity.class);
			intent.putExtra("id", this.data.id);
			startActivity(intent);
			break;
		case R.id.layout_group:
			// Skip the picker when the role list has not loaded or failed to parse, because
			// groupStrings would then be null or incomplete.
			if(isCanClick){
				new WhellViewDialog(this).Builder()
				.addItems(groupStrings, new WhellViewDialog.WhellViewDialogListener() {

					@Override
					public void selectPos(int one, int two, int three) {
						// Translate the wheel index to a role id: index 1 with roles {0→3, 1→7}
						// gives roleId 7.
						roleId = roles.get(one);
					}

					@Override
					public void selectData(final String msg, String onemsg, String ttwo) {
						// 弹出确认对话框，确定后发送请求
						new DialogFactory().getDialog(CashierInfoActivity.this, "是否确认修改该收银员的角色？", "取消", "确定", new DialogFactory.MDialogListener() {

							@Override
							public void rightbt(int id) {

								HttpUtil u = new HttpUtil(getContext(), Config.URL_UPDATE_CASHIER_ROLE, TAG);
								u.add("id", CashierInfoActivity.this.data.id);
								// roleId comes from the last selectPos call, not from the msg
								// text.
								u.add("roleId", roleId + "");
								u.send(new HttpInterface.HttpUtilListener() {

									@Override
									public void Operation(JSONObject jb, int result, int status)
											throws JSONException {
										if (jb.getInt("result") == 200) {
											// 更新角色文本
											layoutGroup.setRightText(msg);
											CashierInfoActivity.this.data.group = msg;
										} else {
											MyUtil.showToast(getContext(),
													jb.getString("msg"),
													10);
										}
									}

									@Override
									public void ErrOperation(VolleyError error,
											int result, int status) {
									}
								}, true);
							}

							@Override
							public void leftbt(int id) {

							}
								
						});

					}
				}).show();
				
			}
				
			break;
		}
	}
	
	private void getList() {
		// 先请求网络数据，如果成功则保存在sp,不成功则取出sp的
		HttpUtil u = new HttpUtil(this, Config.URL_ADD_CASHIER_BEFORE, "1");
		u.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject jb, int result, int status)
					throws JSONException {
				if (jb.getInt("result") == 200) {
					JSONArray roles = jb.getJSONArray("roles");
					initRoles(roles);
					SPUtils.put(CashierInfoActivity.this, "roles",
							roles.toString());
				} else {

					try {
						// A parse error from the cached value is caught and leaves isCanClick as
						// it was.
						JSONArray roles = new JSONArray((String) SPUtils.get(
								CashierInfoActivity.this, "roles", ""));
						initRoles(roles);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int result, int status) {
				try {
					JSONArray roles = new JSONArray((String) SPUtils.get(
							CashierInfoActivity.this, "roles", ""));
					initRoles(roles);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);

	}
	
	/**
	 * Rebuilds groupStrings and the index-to-id map from the array. For example, [{roleName A,
	 * roleId 3}, {roleName B, roleId 7}] yields [A, B] and {0→3, 1→7}. Existing map keys are
	 * overwritten rather than cleared, and isCanClick is set only when every entry parses.
	 */
	private void initRoles(JSONArray roles){
		int length = roles.length();
		groupStrings = new String[length];
		try {
			for (int i = 0; i < length; i++) {
				JSONObject obj = roles.getJSONObject(i);
				groupStrings[i] = obj.getString("roleName");
				// 下标到角色id的映射
				this.roles.put(i, obj.getInt("roleId"));
			}
			isCanClick = true;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 设置禁用
	 * @param isDisalbe
	 */
	private void setUnClickable(boolean isDisalbe) {
		layoutName.setLeftTextColorGrey(isDisalbe);
		layoutPasswor.setLeftTextColorGrey(isDisalbe);
		layoutGroup.setLeftTextColorGrey(isDisalbe);
		layoutWorkNumber.setLeftTextColorGrey(isDisalbe);
		layoutRegisterTime.setLeftTextColorGrey(isDisalbe);
		layoutRegisterIp.setLeftTextColorGrey(isDisalbe);
		layoutLoadLastTime.setLeftTextColorGrey(isDisalbe);
		layoutDayMoney.setLeftTextColorGrey(isDisalbe);
		layoutweekMoney.setLeftTextColorGrey(isDisalbe);
		layoutMonthMoney.setLeftTextColorGrey(isDisalbe);
		// The image follows the data.isDisable field, not the parameter; both callers pass that
		// same field, so the two agree.
		mTitleBar.setRightImage(
				data.isDisable?R.drawable.ios_selected:R.drawable.ios_unselected,
				30,
				50);
	}
}
