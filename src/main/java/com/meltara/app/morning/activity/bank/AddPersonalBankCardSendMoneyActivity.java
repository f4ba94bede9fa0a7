/*
 * Another card-number entry screen for bank-card binding, built on the same layout as
 * AddPersonalBankCardActivity. Submitting posts the typed number to the bank lookup. On a 200
 * result it opens AddPersonalBankCardPhoneActivity with the returned bank data. Unlike that
 * screen, it sets no text watcher on the field and has no -188 manual-choice branch, so every
 * non-200 result ends in a toast of the server's msg.
 */
package com.meltara.app.morning.activity.bank;

import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddPersonalBankCardSendMoneyActivity extends BaseActivity implements View.OnClickListener{

    private Button submitButton;
    private EditText cardNumberEditText;
    private ImageView infoImageView;
    private TextView usernameTextView;
    private TextView tv1;
    private TextView tv2;
    public AddPersonalBankCardSendMoneyActivity() {
        // This layout is shared with AddPersonalBankCardActivity, so both look up the same view
        // ids.
        super(R.layout.activity_add_personal_bankcard);
    }

    @Override
    protected void init() {
        submitButton = (Button) findViewById(R.id.submitButton);
        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        infoImageView = (ImageView) findViewById(R.id.infoImageView);
        usernameTextView = (TextView) findViewById(R.id.usernameTextView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("添加银行卡");
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        // infoImageView gets this listener, but onClick has no case for its id, so a tap on it
        // falls to default and does nothing.
        infoImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                // The bank is looked up from the card number, and the phone step receives the bank
                // name, bank code and card number, as from AddPersonalBankCardActivity.
                final String cardNumber = getViewText(cardNumberEditText);
                // The typed number goes into the request without a local emptiness or length check
                // first, so an empty field still produces a lookup, and its non-200 msg is shown
                // as a toast.
                HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_BANK_GETBANKNAME, "URL_BANK_GETBANKNAME");
                httpUtil.add("cardNo", cardNumber);
                httpUtil.send(new HttpInterface.HttpUtilListener() {
                    @Override
                    public void Operation(JSONObject response, int responseCode, int posTag) throws JSONException {
                        if (response.getInt("result") == 200) {
                            Bundle bundle = new Bundle();
                            bundle.putString("bankName", response.getString("bankName"));
                            bundle.putString("superBankCode", response.getString("superBankCode"));
                            bundle.putString("cardNo", cardNumber);
                            gotoActivity(AddPersonalBankCardPhoneActivity.class, bundle);
                        } else
                            MyUtil.showToast(mContext, response.getString("msg"), 1);
                    }

                    @Override
                    public void ErrOperation(VolleyError error, int responseCode, int posTag) {

                    }
                });
                break;
            default:
                break;
        }
    }
}
