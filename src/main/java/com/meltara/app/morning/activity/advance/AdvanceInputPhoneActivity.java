/*
 * Asks for a phone number twice, in one of two modes chosen by the "type" extra. "2" labels the
 * fields for a bank-reserved number and shows the bank hint; any other value labels them for a new
 * verification number. Submit requires both fields to be non-empty and identical before posting
 * the number and type to the modify-phone endpoint. On result 200 it forwards the incoming extras,
 * plus the number, the server's revMobilePhone, serialNo and bankNo, and isShouldStartTime, to
 * AdvanceUpdatePhoneActivity.
 */
package com.meltara.app.morning.activity.advance;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceInputPhoneActivity extends BaseActivity {

	private TextView advanceupdatephonesubmit;
	private LeftRightItem advanceupdatephonenumre, advanceupdatephonenum;
	/**
	 * True only until the first successful submit has forwarded it; later resubmits from this same
	 * screen pass false.
	 */
	private boolean isShouldStartTime = true;

	public AdvanceInputPhoneActivity() {
		super(R.layout.activity_advance_input_phone);
	}

	@Override
	protected void init() {
		mTitleBar.setTitleText("新手机号验证");
	}

	@Override
	protected void initView() {
		advanceupdatephonesubmit = (TextView) findViewById(R.id.advance_update_phone_submit);
		advanceupdatephonenumre = (LeftRightItem) findViewById(R.id.advance_update_phone_num_re);
		advanceupdatephonenum = (LeftRightItem) findViewById(R.id.advance_update_phone_num);
	}

	@Override
	protected void setEvent() {
		// The type extra must exist, since equals is called on it directly.
		String type = getIntent().getExtras().getString("type");
		getView(R.id.bank_hint).setVisibility(
				type.equals("2") ? View.VISIBLE : View.GONE);

		// Both fields get the same grey hint colour, numeric input and a filter value of 11, so
		// their entries can be compared as equal strings.
		advanceupdatephonenum.setValueHintColor(0xFF828282)
				.setValueHint(
						type.equals("2") ? "输入提现银行账户预留号码"
								: "输入接受验证码新号码").setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER)
				.setValueFilters(11);

		advanceupdatephonenumre
				.setValueHintColor(0xFF828282)
				.setValueHint(
						type.equals("2") ? "再次输入预留号码"
								: "请再次输入接受验证码新号码")
				.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER).setValueFilters(11);

		advanceupdatephonenum.setTitleText(type.equals("2") ? "银行预留号码"
				: "新手机号码");
		advanceupdatephonenumre.setTitleText(type.equals("2") ? "再次输入号码"
				: "新手机号码");
	}

	@Override
	protected void setListener() {
		advanceupdatephonesubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isTvEmpty(advanceupdatephonenum.getValueTv(), "请输入接受验证码新号码")
						&& !isTvEmpty(advanceupdatephonenumre.getValueTv(),
								"请再次输入接受验证码新号码")) {
					// Exact string equality, so "13800000000" against "1380000000" is rejected
					// with a toast and nothing is posted.
					if (!(getViewText(advanceupdatephonenumre.getValueTv()))
							.equals(getViewText(advanceupdatephonenum
									.getValueTv()))) {
						MyUtil.showToast(mContext, "两次输入的手机号不一致",
								Toast.LENGTH_SHORT);
					} else {
						postHttp(Config.URL_MEMBER_MODIFYPHONE, 0, true);
					}
				}

			}
		});
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int reqTag) {
		// Only the first field is sent; the click handler has already ensured the second matches
		// it.
		httpUtil.add("mobile", advanceupdatephonenum.getValueText());
		httpUtil.add("type", getIntent().getExtras().getString("type"));
	}

	@Override
	protected void httpOperation(JSONObject msg, int reqTag, int posTag)
			throws JSONException {
		// The server's message is shown whether or not the request succeeded.
		MyUtil.showToast(mContext, msg.getString("msg"), Toast.LENGTH_SHORT);
		if (msg.getInt("result") == 200) {
			// Reuses the original extras, so type and anything else the caller passed travel on to
			// the next screen.
			Bundle bundle = getIntent().getExtras();
			bundle.putString("phone", advanceupdatephonenum.getValueText());
			bundle.putBoolean("isShouldStartTime", isShouldStartTime);
			bundle.putString("revMobilePhone", msg.getString("revMobilePhone"));
			bundle.putString("serialNo", msg.getString("serialNo"));
			bundle.putString("bankNo", msg.getString("bankNo"));
			gotoActivity(AdvanceUpdatePhoneActivity.class, bundle);
			// Cleared after the forward, so only the first forwarded bundle carries true.
			isShouldStartTime = false;
		}
	}
}
