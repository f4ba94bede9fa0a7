/*
 * Collects a bank card number, a phone number and a bank chosen on another screen, then submits
 * them to bind a card for the user whose real name arrives in the intent under "realName". One
 * TextWatcher is attached to all three fields and keeps the submit button enabled only while every
 * field holds text. The bank picker is opened with request code 10, and its reply fills the bank
 * name and bankId through onActivityResult. Submit calls postHttp with key 0, addHttpParams
 * supplies the form values, and httpOperation moves on when the reply's result is 200.
 */
package com.meltara.app.morning.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.LeftRightItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallAuthenticateActivity extends BaseActivity implements View.OnClickListener {

	private Button submitButton;
	private TextView usernameTextView;// 姓名
	private EditText cardNumberEditText;// 银行卡号
	private LeftRightItem corporatebankname;// 开户行名称
	private LeftRightItem corporatebankphone;// 手机号
	private TextView bindBankHtml;// 绑卡协议
	private TextView binkCardHint;
	/**
	 * Set only from the bank picker's result, so it stays null until a bank has been chosen; it is
	 * sent as superBankCode.
	 */
	private String bankId;// 开户银行的id

	public SmallAuthenticateActivity() {
		super(R.layout.activity_small_authenticate);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initView() {
		submitButton = (Button) findViewById(R.id.submitButton);
		bindBankHtml = (TextView) findViewById(R.id.bind_bank_html);
		corporatebankname = (LeftRightItem) findViewById(R.id.corporate_bank_name);
		corporatebankphone = (LeftRightItem) findViewById(R.id.corporate_bank_phone);
		cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
		usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		binkCardHint = (TextView) findViewById(R.id.bind_card_hint);
		mTitleBar.setTitleText("添加银行卡");
		usernameTextView.setText(getIntent().getStringExtra("realName"));
		bindBankHtml.setText(Html.fromHtml("同意<font color='#1111FF'>《"
				+ getResources().getString(R.string.bind_card) + "》</font>"));
		binkCardHint.setText("由"
				+ getResources().getString(R.string.bind_card_hint)
				+ "与平安银行共同保障您的资金安全");

	}

	@Override
	protected void setEvent() {
		viewDrawableRight(corporatebankname.getValueTv(),
				R.drawable.arrow_right_small, 8, 13);
		corporatebankname.setValueHint("支持63家主流银行")
				.setValueHintColor(0xffaeaeae).setValueFocus(false);
		corporatebankphone.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER)
				.setValueHint("输入你目前正在使用的手机号码")
				.setValueHintColor(0xffaeaeae).setValueFilters(11);
	}

	@Override
	protected void setListener() {
		bindBankHtml.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		corporatebankname.setOnClickListener(listener);
		corporatebankname.setValueOnClickListener(listener);
		getView(R.id.infoImageView).setOnClickListener(this);
		// The button starts disabled; only the watcher and a picker result turn it on.
		MyUtil.changeViewSelect(submitButton, false);
		cardNumberEditText.addTextChangedListener(watcher);
		corporatebankphone.getValueTv().addTextChangedListener(watcher);
		corporatebankname.getValueTv().addTextChangedListener(watcher);
	}

	/**
	 * Shared by the bank row and its value view, so tapping either opens the bank list with the
	 * current name passed under "name".
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("name", corporatebankname.getValueText());
			gotoActivityForResult(ChangeBankCardYinhangActivity.class, bundle,
					10);
		}
	};
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// All three must be non-empty. For example, a filled card and phone with no bank
			// chosen leave the button disabled.
			boolean isTrue = !isTvEmpty(corporatebankphone.getValueTv())
					&& !isTvEmpty(corporatebankname.getValueTv())
					&& !TextUtils.isEmpty(getViewText(cardNumberEditText));
			MyUtil.changeViewSelect(submitButton, isTrue);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infoImageView:
			new DialogFactory().getDialog(mContext, "持卡人说明",
					"为保证账户资金安全，只能绑定认证用户本人的银行卡。", "知道了", "", null);
			break;
		case R.id.bind_bank_html:
			Intent intent = new Intent(mContext, Html5.class);
			// The current time in milliseconds is appended as a query parameter, so each load of
			// the agreement page requests a different URL.
			intent.putExtra("url", getResources().getString(
					R.string.bind_card_protocol_url)
					+ "?time=" + new Date().getTime());
			startActivity(intent);
			break;
		case R.id.submitButton:
			String string = getViewText(cardNumberEditText);
			// Card, phone and bank are checked in that order, and the checks stop at the first
			// empty one, so one tap reports at most one problem.
			if (TextUtils.isEmpty(string)) {
				MyUtil.showToast(mContext, "银行卡号不能为空", Toast.LENGTH_LONG);
				break;
			} else if (!isTvEmpty(corporatebankphone.getValueTv(), "请输入手机号")
					&& !isTvEmpty(corporatebankname.getValueTv(), "请选择开户银行")) {
				postHttp(Config.URL_BINDING_BIND_CARD, 0, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result that carries data is taken as a bank choice, whatever the request code.
		// The returned name goes into the bank field and the id into bankId.
		if (resultCode == RESULT_OK && data != null) {
			MyUtil.changeViewSelect(submitButton, true);
			corporatebankname.setValueText(data.getStringExtra("name"));
			bankId = data.getStringExtra("id");
		}
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int key) {
		// The bind type is the fixed string "3" on every submit from this screen.
		httpUtil.add("bindType", "3");// 绑卡类型
		httpUtil.add("superBankCode", bankId);// 开户银行id
		httpUtil.add("mobilePhone", corporatebankphone.getValueText());// 手机号
		httpUtil.add("bankName", corporatebankname.getValueText());// 开户行名称
		httpUtil.add("acctId", getViewText(cardNumberEditText));// 银行卡号

	}

	@Override
	protected void httpOperation(JSONObject json, int key, int posTag)
			throws JSONException {
		// On 200 this screen finishes right after starting BankInputPayMoneyActivity with
		// shouldTiming true, so Back does not return here. Any other result shows the server's msg
		// in a dialog.
		if (json.getInt("result") == 200) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("shouldTiming", true);
			gotoActivity(BankInputPayMoneyActivity.class, bundle);
			finish();
		} else {
			new DialogFactory().getDialog(mContext, json.getString("msg"), "确定", null);
		}
	}
}
