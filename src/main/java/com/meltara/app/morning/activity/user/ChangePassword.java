/*
 * Lets the user change a password by checking three fields on submit, then posting lowercase MD5
 * hashes of them to the change-password URL. The screen closes only when the reply's result is
 * 200. The overridden hooks serve BaseActivity: postHttp with key 0 leads to addHttpParams filling
 * the request and httpOperation handling the parsed JSON reply.
 */
package com.meltara.app.morning.activity.user;

import android.view.View;
import android.widget.EditText;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {
	private EditText oldPwdEt;
	private EditText newPwdEt;
	private EditText newPwdEtRepet;

	public ChangePassword() {
		super(R.layout.activity_change_password);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("修改密码");
	}

	@Override
	protected void initView() {
		oldPwdEt = (EditText) findViewById(R.id.old_password);
		newPwdEt = (EditText) findViewById(R.id.new_password);
		newPwdEtRepet = (EditText) findViewById(R.id.new_password2);
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.change_password_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The && chain stops at the first empty field, so each isTvEmpty call gets
						// its own prompt and only one prompt can apply per tap.
						if (!isTvEmpty(oldPwdEt, "请输入旧密码")
								&& !isTvEmpty(newPwdEt, "请输入新密码")
								&& !isTvEmpty(newPwdEtRepet, "请重新输入密码")) {
							// Checks run in order: mismatch, then new equal to old, then length.
							// For example "abc12" passes the first two but fails the 6 to 20
							// character range.
							if (!getViewText(newPwdEt).equals(
									getViewText(newPwdEtRepet))) {
								MyUtil.showToast(mContext, "两次输入的密码不一致", 0);
							} else if (getViewText(oldPwdEt)
									.equals(getViewText(newPwdEt))) {
								MyUtil.showToast(mContext, "新密码不能和旧密码一样", 0);
							} else if (getViewText(newPwdEt).length() < 6
									|| getViewText(newPwdEt).length() > 20) {
								MyUtil.showToast(mContext, "请输入6-20位的密码", 0);
							} else {
								// Key 0 is the only request this screen sends, so the hooks below
								// ignore the key.
								postHttp(Config.URL_CHANGE_PWD, 0, true);
							}
						}
					}
				});
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// All three fields are hashed before sending; the repeat hash always equals the new one
		// here because the inputs matched.
		httpUtil.add("oldPassword", MyUtil.getMD5(getViewText(oldPwdEt))
				.toLowerCase());
		httpUtil.add("password", MyUtil.getMD5(getViewText(newPwdEt))
				.toLowerCase());
		httpUtil.add("rpassword", MyUtil.getMD5(getViewText(newPwdEtRepet))
				.toLowerCase());
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		// The server message is shown whatever the result, so failures are reported through the
		// same toast.
		MyUtil.showToast(mContext, json.getString("msg"), 0);
		if (json.getInt("result") == 200)
			finish();
	}

	/**
	 * On a request error nothing happens and the fields keep their input for a retry.
	 */
	@Override
	protected void httpErrOperation(int key, int posTag) {
	}
}
