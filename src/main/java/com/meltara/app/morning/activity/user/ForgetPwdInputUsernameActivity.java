/*
 * First step of password recovery: the user enters an account name, prefilled from the launching
 * Intent, and submit posts it with key 0 to the same get-code URL the code screen uses for
 * resends. On a 200 reply it passes the typed username plus the phone and serviceTel from the
 * reply to ForgetPwdInputCodeActivity; otherwise the server message appears in a one-button dialog
 * and the user stays here.
 */
package com.meltara.app.morning.activity.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdInputUsernameActivity extends BaseActivity {
	private ClearEditText inputUernameEt;

	public ForgetPwdInputUsernameActivity() {
		super(R.layout.forget_pwd_input_username);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("手机验证");
	}

	@Override
	protected void initView() {
		inputUernameEt = (ClearEditText) findViewById(R.id.input_username_et);
		// Requires extras on the Intent, as getExtras() returns null otherwise; the cursor is then
		// placed after the prefilled text.
		inputUernameEt.setText(getIntent().getExtras().getString("username"));
		inputUernameEt.setSelection(getViewText(inputUernameEt).length());

		// The filter is set after setText, so a prefilled value longer than 60 characters is not
		// cut; only later input is limited.
		inputUernameEt
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		httpUtil.add("username", getViewText(inputUernameEt));
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		if (json.getInt("result") == 200) {
			Bundle bundle = new Bundle();
			// The username comes from the field, not the extras, so an edited account name is the
			// one carried forward.
			bundle.putString("username", getViewText(inputUernameEt));
			bundle.putString("phone", json.getString("phone"));
			bundle.putString("serviceTel", json.getString("serviceTel"));
			gotoActivity(ForgetPwdInputCodeActivity.class, bundle);
		} else {
			new DialogFactory().getDialog(mContext, json.getString("msg"), "确定",
					null);
		}
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		getView(R.id.input_username_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isTvEmpty(inputUernameEt, "请输入账号")) {
							postHttp(Config.URL_FORGET_PWD_GETCODE, 0, true);
						}
					}
				});
	}

}
