/*
 * Collects the card number for binding a personal bank card and asks the server which bank it
 * belongs to before moving on. A successful lookup passes the bank name, bank code and card number
 * to AddPersonalBankCardPhoneActivity. A -188 result offers a manual bank choice through
 * ChangeBankCardYinhangActivity; that choice comes back in onActivityResult and goes through the
 * same gotoNextActivity path. The realName extra from the caller is shown on screen and is
 * forwarded if the user switches to SmallAuthenticateActivity. init must run before the other
 * setup methods, because they use the views it looks up.
 */
package com.meltara.app.morning.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.DialogFactory;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPersonalBankCardActivity extends BaseActivity implements View.OnClickListener{

    private TextView bindBankHtml;
    private TextView bindCardHint;
    private EditText cardNumberEditText;
    private TextView submitButton;
    private ImageView infoImageView;
    private TextView usernameTextView;
    private TextView tv1;
    private TextView tv2;
    /**
     * The layout id is handed to BaseActivity, and AddPersonalBankCardSendMoneyActivity uses the
     * same layout, so both screens rely on the same view ids.
     */
    public AddPersonalBankCardActivity() {
        super(R.layout.activity_add_personal_bankcard);
    }

    @Override
    protected void init() {
        submitButton = (TextView) findViewById(R.id.submitButton);
        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        infoImageView = (ImageView) findViewById(R.id.infoImageView);
        usernameTextView = (TextView) findViewById(R.id.usernameTextView);
        bindBankHtml = (TextView) getView(R.id.bind_bank_html);
        bindCardHint = (TextView) getView(R.id.bind_card_hint);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("添加银行卡");
        // realName is read from the starting intent; if the extra is absent, getStringExtra
        // returns null and the TextView shows no text.
        usernameTextView.setText(getIntent().getStringExtra("realName"));
        // Html.fromHtml colours only the bracketed agreement title, but the click listener is set
        // on the whole TextView, so a tap anywhere on it opens the protocol page.
        bindBankHtml.setText(Html.fromHtml("同意<font color='#1111FF'>《"+getResources().getString(R.string.bind_card)+"》</font>"));
        bindCardHint.setText("由"+getResources().getString(R.string.bind_card_hint)+"与平安银行共同保障您的资金安全");

    }

    @Override
    protected void setEvent() {
        cardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged sees the text after the edit, so deleting the last digit gives
                // length 0 and switches the button back off.
                MyUtil.changeViewSelect(submitButton, s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setListener() {
        infoImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bindBankHtml.setOnClickListener(this);
        getView(R.id.small_auth).setOnClickListener(this);
        // The button starts in the off state because the card field is empty on first display; the
        // watcher set in setEvent turns it on after the first character.
        MyUtil.changeViewSelect(submitButton, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_auth:
                Bundle bundle=new Bundle();
                bundle.putString("realName", getIntent().getStringExtra("realName"));
                // realName is forwarded unchanged, and finish removes this screen so Back from the
                // next screen does not return to card entry.
                gotoActivity(SmallAuthenticateActivity.class,bundle);
                this.finish();
                break;
            case R.id.infoImageView:
                // This dialog only gives information: the right label is empty and no listener is
                // passed, so closing it starts no follow-up action here.
                new DialogFactory().getDialog(mContext,
                        "持卡人说明",
                        "为保证账户资金安全，只能绑定认证用户本人的银行卡。",
                        "知道了", "", null);
                break;
            case R.id.submitButton: {
                final String cardNumber = getViewText(cardNumberEditText);
                // The click listener is attached whatever the button's selected state, so an empty
                // field is rejected here before any request is made.
                if (TextUtils.isEmpty(cardNumber)) {
                    MyUtil.showToast(mContext, "银行卡号不能为空", 1);
                    return;
                }
                HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_BANK_GETBANKNAME, "URL_BANK_GETBANKNAME");
                httpUtil.add("cardNo", cardNumber);
                httpUtil.send(new HttpInterface.HttpUtilListener() {
                    @Override
                    public void Operation(JSONObject response, int responseCode, int posTag) throws JSONException {
                        // 200 means the bank was recognised; -188 leads to the manual-choice
                        // dialog; any other result shows the server's msg as a toast.
                        if (response.getInt("result") == 200) {
                            //正常绑卡流程
                            gotoNextActivity(response.getString("bankName"),response.getString("superBankCode"),cardNumber);
                        } else if(response.getInt("result") == -188){
                            // The left button has an empty handler and leaves the user on the form
                            // to retype. The right button opens the bank picker with request code
                            // 1, and its RESULT_OK returns through onActivityResult.
                            new DialogFactory().getDialog(mContext, "提示", response.getString("msg"), "重新填写", "手动选择",
                                    new DialogFactory.MDialogListener() {
                                        @Override
                                        public void leftbt(int responseCode) {

                                        }

                                        @Override
                                        public void rightbt(int responseCode) {
                                            gotoActivityForResult(ChangeBankCardYinhangActivity.class, null, 1);
                                        }
                                    }
                            );
                        } else
                            MyUtil.showToast(mContext, response.getString("msg"), 1);
                    }

                    @Override
                    public void ErrOperation(VolleyError error, int responseCode, int posTag) {

                    }
                });
                break;
            }
            case R.id.bind_bank_html: {
                Intent intent = new Intent(this, Html5.class);
                // This appends the current time in milliseconds as a time query parameter, so each
                // open requests a different URL, for example base?time=<millis>.
                intent.putExtra("url", getResources().getString(R.string.bind_card_protocol_url)+"?time="+new Date().getTime());
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Both the direct lookup and the manual bank choice use this method.
     * AddPersonalBankCardPhoneActivity reads the keys bankName, superBankCode and cardNo.
     */
    private void gotoNextActivity(String bankName,String superBankCode,String cardNumber){
        Bundle bundle = new Bundle();
        bundle.putString("bankName", bankName);
        bundle.putString("superBankCode",superBankCode);
        bundle.putString("cardNo", cardNumber);
        gotoActivity(AddPersonalBankCardPhoneActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Any RESULT_OK opens the confirm dialog, whatever the requestCode; the picker's name and
        // id extras become bankName and superBankCode.
        if(resultCode==RESULT_OK)
            new DialogFactory().getDialog(mContext, "提示", "手动选择银行成功，是否立即进行下一步？", "取消", "确定", new DialogFactory.MDialogListener() {
                @Override
                public void leftbt(int responseCode) {
                }
                @Override
                public void rightbt(int responseCode) {
                    // The card number is read from the field when the user confirms, not when the
                    // lookup ran, so any edit made in between is what gets passed on.
                    gotoNextActivity(data.getStringExtra("name"),data.getStringExtra("id"),getViewText(cardNumberEditText));
                }
            });
    }
}
