/*
 * Resets a forgotten password as the last step of the recovery flow. On submit it checks that both
 * fields are filled and equal, then posts the username and code from the launching Intent's extras
 * along with the lowercase MD5 of the new password. A 200 result closes the username and code
 * screens through AppManager, then this one; any other result shows the server message in a
 * one-button dialog and keeps the screen open.
 */
package com.meltara.app.morning.activity.user;

import android.text.InputFilter;
import android.view.View;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
	private ClearEditText pwdEt;
	private ClearEditText pwdReEt;

	public ForgetPwdActivity() {
		super(R.layout.forget_pwd_reset_pwd);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("重置密码");
	}

	@Override
	protected void initView() {
		pwdReEt = (ClearEditText) findViewById(R.id.input_repwd_et);
		pwdEt = (ClearEditText) findViewById(R.id.input_pwd_et);

		// Both fields are capped at 60 characters; unlike ChangePassword there is no minimum
		// length check.
		pwdReEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
		pwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		findViewById(R.id.input_pwd_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isTvEmpty(pwdEt, "请输入密码")
								&& !isTvEmpty(pwdReEt, "请再次输入密码")) {
							if (!getViewText(pwdReEt).equals(
									getViewText(pwdEt))) {
								MyUtil.showToast(mContext, "两次输入的密码不一致", 10);
							} else {
								postHttp(Config.URL_FORGET_PWD_CHANGEPWD, 0,
										true);
							}
						}
					}
				});
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// getExtras() returns null when the Intent carries no extras, which would throw here;
		// ForgetPwdInputCodeActivity supplies both keys.
		httpUtil.add("username", getIntent().getExtras().getString("username"));
		httpUtil.add("code", getIntent().getExtras().getString("code"));
		// Only the first field is sent, since equality with the repeat was checked before posting.
		httpUtil.add("password", MyUtil.getMD5(getViewText(pwdEt))
				.toLowerCase());
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		if (json.getInt("result") == 200) {
			MyUtil.showToast(mContext, json.getString("msg"), 10);
			// Closing the earlier steps keeps Back from returning into a finished recovery flow.
			AppManager.getAppManager().finishActivity(
					ForgetPwdInputUsernameActivity.class);
			AppManager.getAppManager().finishActivity(
					ForgetPwdInputCodeActivity.class);
			finish();
		} else {
			new DialogFactory().getDialog(mContext, json.getString("msg"), "确定",
					null);
		}
	}

}
