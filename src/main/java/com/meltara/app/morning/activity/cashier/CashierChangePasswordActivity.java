/*
 * Resets a cashier's password. The save action requires both fields to be filled and equal before
 * it calls postHttp with key 1. The id comes from the launching intent's extras, and both entries
 * are sent as lowercase MD5 digests. The server message is always toasted, and the screen closes
 * only on a result of 200.
 */
package com.meltara.app.morning.activity.cashier;

import android.view.View;
import android.widget.EditText;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierChangePasswordActivity extends BaseActivity {
	private EditText pwd, pwdre;

	public CashierChangePasswordActivity() {
		super(R.layout.activity_cashier_change_password2);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("重置密码");
		mTitleBar.setRightText("保存");
	}

	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		// Equality is compared only when both fields are non-empty, and the empty check on the
		// first field runs before the one on the second.
		if (!isTvEmpty(pwd, "请输入密码") && !isTvEmpty(pwdre, "请确认密码"))
			if (!getViewText(pwd).equals(getViewText(pwdre))) {
				MyUtil.showToast(getContext(), "两次输入的密码不一致", 10);
			} else {
				postHttp(Config.URL_UPDATE_CASHIER_PASSWORD, 1, true);
			}
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		httpUtil.add("id", getIntent().getExtras().getString("id"));
		// Hashing uses the field text as it is at send time, so an equal pair yields identical
		// password and rpassword values.
		httpUtil.add("password", MyUtil.getMD5(getViewText(pwd)).toLowerCase());
		httpUtil.add("rpassword", MyUtil.getMD5(getViewText(pwdre)).toLowerCase());
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
		MyUtil.showToast(getContext(), json.getString("msg"), 10);
		if (json.getInt("result") == 200)
			finish();
	}

	@Override
	protected void initView() {
		pwd = (EditText) findViewById(R.id.newpwd);
		pwdre = (EditText) findViewById(R.id.confimpwd);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
	}
}
