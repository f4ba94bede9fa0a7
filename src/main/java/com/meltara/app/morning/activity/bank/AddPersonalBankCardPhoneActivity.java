/*
 * Second step of card binding. It shows the bank chosen earlier, asks the server which
 * verification type that bank supports, then submits the phone number with the card data received
 * from the previous screen. The bank type from the initView request is kept in bankType, and
 * onClick later reads it to choose the help text, so the help dialog depends on that response
 * having arrived. A successful bind moves on to BankInputPayMoneyActivity.
 */
package com.meltara.app.morning.activity.bank;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddPersonalBankCardPhoneActivity extends BaseActivity implements View.OnClickListener{

    private Button submitButton;
    private EditText phoneEditText;
    private TextView bankNameTextView;
    private TextView infoTextView;
    private ImageView infoImageView;
    /**
     * This stays 0 until the bank-type response arrives. The code checks for 1 and 2, and 2
     * switches the screen's texts to payment verification.
     */
    private int bankType;
    public AddPersonalBankCardPhoneActivity() {
        super(R.layout.activity_add_personal_bankcard_phone);
    }

    @Override
    protected void init() {
        submitButton = (Button) findViewById(R.id.submitButton);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        bankNameTextView = (TextView) findViewById(R.id.bankNameTextView);
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        infoImageView = (ImageView) findViewById(R.id.infoImageView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("添加银行卡");
        bankNameTextView.setText(getIntent().getStringExtra("bankName"));
        // The content stays hidden until the bank-type request returns 200. On any other result,
        // or on a failed request, it remains hidden; a non-200 result also shows a toast.
        hideFrameLayout();
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_BANK_GET_BANK_TYPE, "URL_BANK_GET_BANK_TYPE");
        httpUtil.add("bankName", getIntent().getStringExtra("bankName"));
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject response, int responseCode, int posTag) throws JSONException {
                if (response.getInt("result") == 200) {
                    showFrameLayout();
                    bankType=response.getInt("bankType");
                    if(bankType==2){//不支持银联验证，改为打款验证
                        phoneEditText.setHint("输入您目前正在使用的手机号码");
                        infoTextView.setText("由于您的银行卡不支持银联验证，我们将随机打款到您的银行卡进行对您银行卡的验证");
                    }
                } else
                    MyUtil.showToast(mContext, response.getString("msg"), 1);
            }

            @Override
            public void ErrOperation(VolleyError error, int responseCode, int posTag) {

            }
        });
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        submitButton.setOnClickListener(this);
        infoImageView.setOnClickListener(this);
        // The button starts off because the phone field is empty; the watcher below switches it on
        // for any non-empty text.
        MyUtil.changeViewSelect(submitButton, false);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyUtil.changeViewSelect(submitButton, s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.infoImageView:{
                String msg;
                // Only bankType 1 gets the reserved-phone explanation. 0 (response not yet
                // received) and 2 both fall to the payment-notification text.
                if(bankType==1){
                    msg="银行预留的手机号码是办理该银行卡时所填写的手机号码。没有预留、手机号忘记或者已停用，请联系银行客服更新处理。";
                }else{
                    msg="我们打款成功后，将会短信通知该手机号码，请您注意查收";
                }
                new DialogFactory().getDialog(mContext, "手机号说明", msg, "知道了", "", null);
            }
            break;
            case R.id.submitButton:
                final String phoneNumber = getViewText(phoneEditText);
                if (TextUtils.isEmpty(phoneNumber)) {
                    MyUtil.showToast(mContext, "手机号不能为空", 1);
                    return;
                }
                // Only a lower bound is checked: 10 characters are rejected, while 11 or more go
                // on to the request.
                if(phoneNumber.length()<11){
                    MyUtil.showToast(mContext, "手机号最少11位", 1);
                    return;
                }
                // The card data comes from the intent extras set by the previous screen. The card
                // number is sent as acctId, and bindType is always 1 here, whatever bankType the
                // server reported.
                HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_BINDING_BIND_CARD, "URL_BINDING_BIND_CARD");
                httpUtil.add("superBankCode", getIntent().getStringExtra("superBankCode"));
                httpUtil.add("mobilePhone",phoneNumber);
                httpUtil.add("bankName", getIntent().getStringExtra("bankName"));
                httpUtil.add("acctId", getIntent().getStringExtra("cardNo"));
                httpUtil.add("bindType", "1");
                httpUtil.send(listener);
                break;
            default:
                break;
        }
    }

    /**
     * This handler is kept in a field and passed to the bind request. On 200 it opens
     * BankInputPayMoneyActivity with shouldTiming set; otherwise it shows the server's msg.
     */
    private HttpInterface.HttpUtilListener listener =new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject response, int responseCode, int posTag) throws JSONException {
            // 绑卡成功
            if(response.getInt("result")==200)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("shouldTiming",true);
                gotoActivity(BankInputPayMoneyActivity.class, bundle);
            }else{
                MyUtil.showToast(mContext,response.getString("msg"),1);
            }
        }

        @Override
        public void ErrOperation(VolleyError error, int responseCode, int posTag) {

        }
    };
}
