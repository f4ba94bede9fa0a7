/*
 * Renames a cashier. The title bar's save action checks that the name field is not empty and then
 * calls postHttp with key 1, sending the cashier id from the launching intent along with the new
 * name. On a result of 200 the new name is handed back to the caller under "name" with RESULT_OK.
 */
package com.meltara.app.morning.activity.cashier;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierChangeNameActivity extends BaseActivity {

	public CashierChangeNameActivity() {
		super(R.layout.activity_cashier_change_password);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("修改用户名");
		mTitleBar.setRightText("保存");
	}

	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		if (!isTvEmpty((TextView) getView(R.id.update_realname), "用户名不能为空")) 
			postHttp(Config.URL_UPDATE_CASHIER_REALNAME, 1, true);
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

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// The launching intent must carry extras holding "id", because getExtras() is dereferenced
		// directly.
		httpUtil.add("id", getIntent().getExtras().getString("id"));
		httpUtil.add("realName", getViewText((TextView) getView(R.id.update_realname)));
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
		// The server's msg is shown whatever the result, and the screen closes only on 200.
		MyUtil.showToast(this, json.getString("msg"), 10);
		if (json.getInt("result") == 200) {
			Intent intent = new Intent();
			intent.putExtra("name",getViewText((TextView) getView(R.id.update_realname)));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
