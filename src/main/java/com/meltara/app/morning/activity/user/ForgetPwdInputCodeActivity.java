/*
 * Middle step of password recovery: it takes username, phone and serviceTel from the previous
 * screen's extras and shows which phone got the code. Submitting posts the username and code with
 * key 1; on 200 it opens ForgetPwdActivity with both values. Key 2 asks for a new code; its reply
 * refreshes phone and serviceTel and restarts the TimeButton countdown. Every non-200 reply shows
 * the server message in a dialog. A service button opens a dialog that can call serviceTel
 * directly.
 */
package com.meltara.app.morning.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdInputCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private ClearEditText codeEt;
	private String username;
	private String phone;
	private String serviceTel;
	private TextView sendCodeHint;
	private TimeButton getCodeBt;

	public ForgetPwdInputCodeActivity() {
		super(R.layout.forget_pwd_verification);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("忘记密码");
		username = getIntent().getExtras().getString("username");
		phone = getIntent().getExtras().getString("phone");
		serviceTel = getIntent().getExtras().getString("serviceTel");
	}

	@Override
	protected void initView() {
		codeEt = (ClearEditText) findViewById(R.id.forget_pwd_getcode_et);
		codeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

		getCodeBt = (TimeButton) findViewById(R.id.forget_pwd_getcode);
		sendCodeHint = (TextView) findViewById(R.id.forget_pwd_sendcode_hint);

		// Indices 2 to 13 cover the 11 characters after the two-character prefix, so the black
		// span covers exactly the phone only when it has 11 characters; a shorter one lets the
		// colour spill into the text after it.
		String hint = "已向" + phone + "的手机发送验证码，请注意查收.";
		Spannable span = new SpannableString(hint);
		span.setSpan(new ForegroundColorSpan(Color.BLACK), 2, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sendCodeHint.setText(span);
		sendCodeHint.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// Both requests send the username; only the verification request (key 1) adds the typed
		// code.
		httpUtil.add("username", username);
		if (key == 1)
			httpUtil.add("code", getViewText(codeEt));
	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		if (json.getInt("result") != 200) {
			new DialogFactory().getDialog(mContext, json.getString("msg"), "确定",
					null);
		} else {
			// Key 1 is verification and moves on; any other successful key is treated as a resend.
			if (key == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				bundle.putString("code", getViewText(codeEt));
				gotoActivity(ForgetPwdActivity.class, bundle);
			} else {
				phone = json.getString("phone");
				serviceTel = json.getString("serviceTel");
				getCodeBt.start();

			}
		}
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		getView(R.id.input_pwd_submit).setOnClickListener(this);
		getView(R.id.call_service).setOnClickListener(this);

		// start gives the button its waiting look and complete restores the default look; the
		// colour arguments are packed ARGB ints.
		getCodeBt.setTimeButtonListener(new TimeButton.TimeButtonListener() {
			@Override
			public void start() {
				getCodeBt.setBackgroundResource(R.drawable.bg_foeget_pwd_get_code);
				getCodeBt.setTextColor(-5921371);
				// Length is a static field, so this assignment applies to every TimeButton, not
				// only this one.
				TimeButton.Length = 60;
			}

			@Override
			public void complete() {
				getCodeBt.setTextColor(-12859566);
				getCodeBt
						.setBackgroundResource(R.drawable.bg_foeget_pwd_get_code_default);
			}
		});
		// The countdown starts at once because the username screen has already requested a code
		// before opening this one.
		getCodeBt.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_pwd_submit:
			if (!isTvEmpty(codeEt, "请输入验证码")) {
				postHttp(Config.URL_FORGET_PWD_VERIFY, 1, true);
			}
			break;
		case R.id.forget_pwd_getcode:
			postHttp(Config.URL_FORGET_PWD_GETCODE, 2, true);
			break;
		case R.id.call_service:
			// serviceTel is shown as the dialog text; the right button uses ACTION_CALL, which
			// dials without the dialer's confirmation and needs the CALL_PHONE permission.
			new DialogFactory().getDialog(mContext, serviceTel, "取消", "呼叫",
					new DialogFactory.MDialogListener() {
						@Override
						public void rightbt(int key) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + serviceTel));
							startActivity(intent);
						}

						@Override
						public void leftbt(int key) {
						}
					});
			break;
		default:
			break;
		}
	}

}
