/*
 * Lists cashiers grouped by store and keeps that list in step with the screens it opens. getStore
 * fetches every store with its cashiers, refills the shared lists object in place and hands it to
 * the adapter. It runs on start with a progress dialog and on pull-to-refresh without one. A
 * result from the add screen triggers a full reload, while an edited cashier returned under
 * request code 1 is written back into its store's list by index.
 */
package com.meltara.app.morning.activity.cashier;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.ManagerCashierAdapter;
import com.meltara.app.morning.bean.ManageCashierData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageCashierActivity extends BaseActivity {
	private XListView mListView;
	private ManagerCashierAdapter adapter = null;
	/**
	 * Shared with the adapter; getStore clears and refills this list rather than replacing it.
	 */
	private List<ManageCashierData> lists;

	private final String TAG = "ManageCashierActivity";

	public ManageCashierActivity() {
		super(R.layout.activity_manage_cashier);
	}

	@Override
	protected void init() {
		mListView = (XListView) this.findViewById(R.id.listView);
		lists = new ArrayList<ManageCashierData>();
		adapter = new ManagerCashierAdapter(ManageCashierActivity.this, lists,R.layout.layout_manage_cashier);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initView() {
		mTitleBar.setTitleText("收银员管理");
		mTitleBar.setRightText("添加");
		mListView.setDivider(new ColorDrawable(0xFFE5E5E5));
		mListView.setDividerHeight(1);
		// Only pull-to-refresh is used, since the whole list arrives in one request.
		mListView.setPullLoadEnable(false);
		mListView.setFooterDividersEnabled(false);
	}

	@Override
	protected void setListener() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getStore(false);
			}

			@Override
			public void onLoadMore() {
			}
		});

		mTitleBar.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, AddCashierActivity.class);
				startActivityForResult(intent, 2);
			}
		});

	}

	@Override
	protected void setEvent() {
		getStore(true);
	}

	private void getStore(boolean isShowDialog) {
		HttpUtil u = new HttpUtil(this, Config.URL_GET_CASHIER_BY_STORE, TAG);
		u.send(new HttpInterface.HttpUtilListener() {

			@Override
			public void Operation(JSONObject jb, int result, int status)
					throws JSONException {
				// Stop the refresh header first so it resets whatever the result; the error
				// callback does the same.
				mListView.stopRefresh();
				if (jb.getInt("result") == 200) {
					// Cleared only on a 200 reply, so a failed refresh keeps the previous list.
					lists.clear();
					JSONArray datas = jb.getJSONArray("data");
					for (int i = 0, len = datas.length(); i < len; i++) {
						JSONObject cashier = datas.getJSONObject(i);
						JSONArray data = cashier.getJSONArray("data");
						List<ManageCashierData.CashierData> list = new ArrayList<ManageCashierData.CashierData>();
						for (int j = 0, l = data.length(); j < l; j++) {
							JSONObject d = data.getJSONObject(j);
							ManageCashierData.CashierData md = new ManageCashierData.CashierData();
							md.name = d.getString("realName");
							md.group = d.getString("role");
							// Any nonzero status sets isDisable: 1 gives true and 0 gives false.
							md.isDisable = d.getInt("status") == 0 ? false
									: true;
							md.create_ip = d.getString("createIp");
							md.create_time = d.getString("createTime");
							md.last_logintime = d.getString("lastTime");
							md.monthCom = d.getString("monthIncome");
							md.pwd = d.getString("password");
							md.todayCom = d.getString("todayIncome");
							md.weekCom = d.getString("weekIncome");
							md.useranme = d.getString("userName");
							md.id = d.getString("id");
							list.add(md);
						}
						// The store's index i is stored with it; CashierInfoActivity returns it as
						// id, and onActivityResult uses it to index lists.
						lists.add(new ManageCashierData(i, cashier
								.getString("storeName"), list));
					}
					adapter.onDateChange(lists);
				} else if (jb.getInt("result") == -100) {
					MyUtil.showToast(ManageCashierActivity.this,
							jb.getString("msg"), Toast.LENGTH_LONG);
					// A -100 result also removes the add button's listener, so the add screen can
					// no longer be opened.
					mTitleBar.setRightListener(null);
				}
			}

			@Override
			public void ErrOperation(VolleyError error, int result, int status) {
				mListView.stopRefresh();
			}
		}, isShowDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 2 comes from the add screen started by the title bar's right button.
			if (requestCode == 2) {
				// 刷新收银员列表
				getStore(false);
			} else if (requestCode == 1) {
				// 更新修改过的Item
				Bundle b = data.getExtras();
				int id = b.getInt("id");
				int position = b.getInt("position");
				ManageCashierData.CashierData d = (ManageCashierData.CashierData) b.getSerializable("data");
				// Replace the cashier in its old place. For id 0 and position 2, the third cashier
				// of the first store is removed and the returned copy is inserted at index 2, so
				// the order stays the same.
				lists.get(id).cashierList.remove(position);
				lists.get(id).cashierList.add(position, d);
				adapter.onDateChange(lists);
			}
		}
	}
}
