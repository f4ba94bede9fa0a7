/*
 * Collects the login password that confirms a pending withdrawal. The submit button stays
 * unselected until the field has text. A click posts the verification request with the cashId from
 * the launching intent and the lowercase MD5 of the password. A 200 result shows a success dialog
 * whose confirm button closes any open AdvanceActivity, opens the withdrawal record list and
 * finishes this screen; any other result toasts the server message.
 */
package com.meltara.app.morning.activity.advance;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public class AdvanceInputLoginPwdActivity extends BaseActivity {
	private TextView submit;
	private ClearEditText pwd;

	public AdvanceInputLoginPwdActivity() {
		super(R.layout.activity_input_login_pwd);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("请输入登录密码");
	}

	@Override
	protected void initView() {
		submit = (TextView) findViewById(R.id.submit);
		pwd = (ClearEditText) findViewById(R.id.pwd);
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setListener() {
		// Starts unselected; the watcher below toggles it as the field gains or loses text.
		MyUtil.changeViewSelect(submit, false);

		pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Selected only while the field holds at least one character, e.g. "a" selects it
				// and deleting back to "" unselects it.
				MyUtil.changeViewSelect(submit, s.length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isTvEmpty(pwd, "请输入密码")) {
					// Turned off before posting so repeated taps cannot send a second request
					// while one is pending.
					submit.setClickable(false);
					postHttp(Config.URL_WITHDRAW_VERIFY, 0, true);
				}
			}
		});
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int reqTag) {
		// The cashId extra must be present in the intent that started this screen.
		httpUtil.add("cashId", getIntent().getExtras().getString("cashId"));
		// The password is never sent as typed, only its MD5 hash in lowercase hex.
		httpUtil.add("pwd", MyUtil.getMD5(getViewText(pwd)).toLowerCase());
	}

	@Override
	protected void httpOperation(JSONObject msg, int reqTag, int posTag)
			throws JSONException {
		// Re-enabled on every parsed response, success or not, so the user can retry.
		submit.setClickable(true);
		if (msg.getInt("result") == 200) {
			new DialogFactory().getDialog(mContext, "提现成功", "确定",
					new DialogFactory.MDialogListener() {
						@Override
						public void rightbt(int flag) {
						}

						@Override
						public void leftbt(int flag) {
							// Runs when the dialog's confirm button is tapped, which leaves the
							// record list on top of this flow.
							AppManager.getAppManager().finishActivity(
									AdvanceActivity.class);
							gotoActivity(AdvanceRecordActivity.class, null);
							finish();
						}
					});
		} else {
			MyUtil.showToast(mContext, msg.getString("msg"), Toast.LENGTH_SHORT);
		}
	}
}
