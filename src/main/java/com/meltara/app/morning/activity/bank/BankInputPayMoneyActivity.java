/*
 * Collects the verification value for a pending bank-card binding: either an SMS code or the
 * amount of a test transfer. On start it fetches the verification info, whose verifyType sets the
 * title and message. It also decides whether the send-code TimeButton counts down or is frozen as
 * a validity notice. The send-code and submit buttons post requests tagged with the type
 * constants, and addHttpParams attaches the typed code. httpOperation dispatches the replies by
 * the same constants, and a successful submit opens AddPersonalBankCardSuccessfullyActivity.
 */
package com.meltara.app.morning.activity.bank;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写打款金额
 */
public class BankInputPayMoneyActivity extends BaseActivity implements View.OnClickListener {
    private Button submitButton;
    private EditText codeEditText;
    private TimeButton sendCodeButton;
    private TextView messageTv;
    /**
     * Request tags: passed to postHttp and matched again in addHttpParams and httpOperation.
     */
    public static final int HTTP_GET_PAY_MONEY_MESSAGE = 100;
    public static final int HTTP_SUBMIT_MONEY_MESSAGE = 101;
    public static final int HTTP_GET_CODE = 102;

    public BankInputPayMoneyActivity() {
        super(R.layout.activity_add_personal_bankcard_code);
    }

    @Override
    protected void init() {
    	submitButton = (Button) findViewById(R.id.submitButton);
        sendCodeButton = (TimeButton) findViewById(R.id.sendCodeButton);
        codeEditText = (EditText) findViewById(R.id.codeEditText);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("填写校验码");
        getView(R.id.pay_money_hint).setVisibility(View.VISIBLE);
        messageTv = (TextView) getView(R.id.pay_money_message);
        messageTv.setText("");
        postHttp(Config.URL_BANK_BINDVERIFYINFO, HTTP_GET_PAY_MONEY_MESSAGE, true);
    }

    @Override
    protected void setListener() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // TimeButton.Length is static, so it is shared by every TimeButton, and both callbacks
        // reset it to 120. httpOperation auto-starts the countdown only when it reads 120.
        sendCodeButton.setTimeButtonListener( new TimeButton.TimeButtonListener() {
            @Override
            public void start() {
                TimeButton.Length = 120;
                sendCodeButton.setTextColor(0xff6D6D70);
                sendCodeButton.setBackgroundResource(R.drawable.bg_grey_button_corners_3dp);
            }
            @Override
            public void complete() {
                TimeButton.Length = 120;
                sendCodeButton.setTextColor(0xffffffff);
            }
        });
        // Submit starts unselected, and from then on its selected state follows whether the code
        // field holds any text.
        MyUtil.changeViewSelect(submitButton, false);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyUtil.changeViewSelect(submitButton, s.length() > 0);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    protected void setEvent() {
    	
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                // A request is posted only when isTvEmpty reports the field as filled.
                if(!isTvEmpty(codeEditText, "请输入验证信息")){
                    postHttp(Config.URL_BANK_BINDVERIFY, HTTP_SUBMIT_MONEY_MESSAGE, true);
                }
                break;
            case R.id.sendCodeButton:
                postHttp(Config.URL_BANK_GET_CODE, HTTP_GET_CODE, true);
                break;
        }
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int what) {
        if (what == HTTP_GET_PAY_MONEY_MESSAGE) {
            // Only the verification-info request is cached and carries no code. Submit and resend
            // both carry the current field text as messageCode.
            httpUtil.setShouldCache();
        } else {
            httpUtil.add("messageCode", getViewText(codeEditText));
        }
    }

    @Override
    protected void httpOperation(JSONObject responseData, final int type,
            int flag) throws JSONException {
        if (responseData.getInt("result") == 200) {
            switch (type) {
            case HTTP_GET_PAY_MONEY_MESSAGE:
                int verifyType = responseData.getInt("verifyType");// 认证类型 1:短信认证
                // 2:打款认证
                mTitleBar.setTitleText(verifyType == 1 ? "填写校验码" : "填写打款金额");
                messageTv.setText(responseData.getString("verifyMessage"));
                // Transfer verification stops the countdown and turns the button into an
                // unclickable notice of the hours still remaining.
                if (verifyType == 2) {
                    sendCodeButton.destory();
                    TimeButton.Length = 120;
                    // hasTime is read as a Unix time in seconds, and elapsed hours are floored. A
                    // hasTime 5400 s ago gives 24 - 1 = 23 hours.
                    long day=24 - (System.currentTimeMillis() / 1000 - responseData.getLong("hasTime")) / 3600;
                    sendCodeButton.setText( day + "小时内确认有效");
                    sendCodeButton.setTextColor(0xff6D6D70);
                    sendCodeButton.setBackgroundResource(R.drawable.bg_grey_button_corners_3dp);
                    sendCodeButton.setFocusable(false);
                    sendCodeButton.setFocusableInTouchMode(false);
                    sendCodeButton.setClickable(false);
                } else {
                    // For SMS verification, the countdown auto-starts only when the launching
                    // intent's extras set shouldTiming and Length still reads 120.
                    // BankCardActivity passes false.
                    if (TimeButton.Length == 120 && getIntent().getExtras().getBoolean("shouldTiming")) {
                        sendCodeButton.start();
                    }
                }
                break;
            case HTTP_SUBMIT_MONEY_MESSAGE:// 填写校验码或者打款金额 提交
                gotoActivity(AddPersonalBankCardSuccessfullyActivity.class, null);
                break;
            case HTTP_GET_CODE:// 重新发送
                sendCodeButton.start();
                break;
            }
        } else {
            // A failed submit shows msg in a dialog and a failed resend shows it as a toast. A
            // failed info fetch shows nothing.
            if (type == HTTP_SUBMIT_MONEY_MESSAGE) {
                new DialogFactory().getDialog(mContext, responseData.getString("msg"), "确定", null);
            }
            if (type == HTTP_GET_CODE) {
                MyUtil.showToast(mContext, responseData.getString("msg"), 0);
            }
        }
    }
}
