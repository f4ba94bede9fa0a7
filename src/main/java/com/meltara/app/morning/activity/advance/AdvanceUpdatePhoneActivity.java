/*
 * Verifies an SMS code to change the account phone, checked either against the original phone
 * (type "1") or the bank card's reserved phone (any other type). The screen reads its inputs from
 * intent extras: serialNo, type, revMobilePhone, bankNo, phone and isShouldStartTime. Submitting
 * posts the code with tag 1, and the send-code button asks for a new code with tag 2. Both
 * requests carry the same parameters from addHttpParams. On success, httpOperation either closes
 * the whole phone-change flow or stores the new serial number and restarts the countdown.
 */
package com.meltara.app.morning.activity.advance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceUpdatePhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView advanceupdatephonesubmit;
	private TimeButton sendCodeButton;
	private TextView hint;// 提示
	private String serialNo;// 序列号
	private ClearEditText codeEt;

	public AdvanceUpdatePhoneActivity() {
		super(R.layout.activity_advance_update_phone);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("短信验证");
	}

	@Override
	protected void initView() {
		// Intent extras must be present. serialNo starts from the caller's value and is replaced
		// by every successful resend, so verification always uses the latest serial.
		serialNo = getIntent().getExtras().getString("serialNo");
		advanceupdatephonesubmit = (TextView) findViewById(R.id.advance_update_phone_submit);
		sendCodeButton = (TimeButton) findViewById(R.id.sendCodeButton);
		hint = (TextView) getView(R.id.advance_update_phone_hint);
		codeEt = (ClearEditText) getView(R.id.advance_update_phone_code);
		// 设置提示
		if (getIntent().getExtras().getString("type").equals("1"))// 用原手机
		{
			// The caller must supply a type extra; only "1" selects the original-phone hint.
			hint.setText("请输入手机尾号"
					+ getIntent().getExtras().getString("revMobilePhone")
					+ "收到的验证码");
		} else// 预留手机
		{
			hint.setText("请输入银行卡尾号"
					+ getIntent().getExtras().getString("bankNo")
					+ "的预留手机收到的验证码");
		}
	}

	@Override
	protected void setEvent() {
		// The countdown start is posted to run after initView. It starts only when the caller
		// passed isShouldStartTime as true.
		sendCodeButton.post(new Runnable() {
			@Override
			public void run() {
				// 开始计时
				if (getIntent().getExtras().getBoolean("isShouldStartTime"))
					sendCodeButton.start();
			}
		});
	}

	@Override
	protected void setListener() {
		advanceupdatephonesubmit.setOnClickListener(this);
		sendCodeButton.setTimeButtonListener(new TimeButton.TimeButtonListener() {
			@Override
			public void start() {
				// TimeButton.Length is static and so shared by every TimeButton; it is reset to 60
				// both when a countdown starts and when it ends.
				TimeButton.Length = 60;
				sendCodeButton.setTextColor(0xFF6D6D70);
				sendCodeButton.setBackgroundResource(R.drawable.bg_grey_button_corners_3dp);
			}

			@Override
			public void complete() {
				TimeButton.Length = 60;
				sendCodeButton.setTextColor(0xFFFFFFFF);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advance_update_phone_submit:
			// The verify request is sent only when the code field is not empty.
			if (!isTvEmpty(codeEt, "请输入验证码"))
				postHttp(Config.URL_MEMBER_MODIFYPHONEVERIFY, 1, true);
			break;
		case R.id.sendCodeButton:
			postHttp(Config.URL_MEMBER_MODIFYPHONE, 2, true);
			break;
		}
	}

	@Override
	protected void addHttpParams(HttpUtil param, int posTag) {
		Bundle bundle = getIntent().getExtras();
		// The same four fields go with both requests, so a resend also carries whatever code text
		// is currently typed.
		param.add("serialNo", serialNo);// 序列号
		param.add("type", bundle.getString("type"));// 类型1原手机2预留手机
		param.add("messageCode", getViewText(codeEt));// 验证码
		param.add("mobile", bundle.getString("phone"));// 手机号码
	}

	@Override
	protected void httpOperation(JSONObject jo, int posTag, int tag)
			throws JSONException {
		// The server message is toasted whether the result succeeded or not.
		MyUtil.showToast(mContext, jo.getString("msg"), 10);
		if (jo.getInt("result") == 200) {
			if (posTag == 1) {
				// A successful verification closes every earlier screen of the flow by class, then
				// this one.
				AppManager.getAppManager().finishActivity(
						AdvanceInputCodeActivity.class);
				AppManager.getAppManager().finishActivity(
						AdvanceInputPhoneActivity.class);
				AppManager.getAppManager().finishActivity(
						AdvanceUpdatePhoneWayActivity.class);
				AppManager.getAppManager().finishActivity(
						AdvanceActivity.class);
				finish();
			} else {
				// A resend returns a fresh serialNo that later verify requests must use.
				serialNo = jo.getString("serialNo");
				sendCodeButton.start();
			}
		}
	}
}
