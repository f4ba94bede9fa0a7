/*
 * Form for binding a corporate bank account: a bank picked on another screen, the account number,
 * the organization code and the phone number. A single TextWatcher, and onActivityResult when the
 * picker returns nothing, turn the submit button on only while all four fields are filled. Submit
 * checks each field again and posts the bind request, and addHttpParams supplies the values from
 * the form at send time. On success the user goes to BankInputPayMoneyActivity with the
 * shouldTiming flag. Picking one particular bank first shows a warning dialog that lets the user
 * either clear the choice or keep it.
 */
package com.meltara.app.morning.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.LeftRightItem;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporateBankActivity extends BaseActivity {
    private LeftRightItem bankNameItem, bankCardItem, bankIdItem, bankPhoneItem;
    private Button bankSubmitBt;
    /**
     * Id returned by the bank picker and sent as superBankCode; it stays null until a bank is
     * picked.
     */
    private String bankId;
    private TextView bindBankHtml;
    private TextView bindCardHint;

    public CorporateBankActivity() {
        super(R.layout.layout_corporate_banking);
    }

    @Override
    protected void httpOperation(JSONObject mjson, int key, int posTag)
            throws JSONException {
        // 绑定对公账户请求回调处理
        if (mjson.getInt("result") == 200) {
            Bundle b = new Bundle();
            //银行卡绑定成功后标志
            b.putBoolean("shouldTiming", true);
            // Finishing after starting the next screen keeps back navigation from returning to
            // this filled form.
            gotoActivity(BankInputPayMoneyActivity.class, b);
            finish();
        } else {
            DialogFactory dialogFactory = new DialogFactory();
            // On failure the form stays as it is, and the server message is shown in a
            // single-button dialog.
            dialogFactory.getDialog(mContext, mjson.getString("msg"), "确定", null);
        }
    }


    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        // 绑定对公账户请求参数
        httpUtil.add("bindType", "2");// bindType:绑定类型,2为对公账户
        httpUtil.add("superBankCode", bankId);// superBankCode:总行代码
        httpUtil.add("mobilePhone", bankPhoneItem.getValueText());// mobilePhone:银行卡绑定手机号码
        httpUtil.add("bankName", bankNameItem.getValueText());// bankName:开户行名称
        httpUtil.add("acctId", bankCardItem.getValueText());// acctId:对公账号
        httpUtil.add("idNumber", bankIdItem.getValueText());// idNumber:组织机构代码证件号
    }

    @Override
    protected void init() {
        // mDialogFactory must exist before onActivityResult, which uses it for the warning about
        // one particular bank.
        mDialogFactory = new DialogFactory();
        mTitleBar.setTitleText("添加银行卡");
    }

    @Override
    protected void initView() {
        bankSubmitBt = (Button) findViewById(R.id.corporate_bank_submit);
        bankNameItem = (LeftRightItem) findViewById(R.id.corporate_bank_name);
        bankPhoneItem = (LeftRightItem) findViewById(R.id.corporate_bank_phone);
        bankCardItem = (LeftRightItem) findViewById(R.id.corporate_bank_card_num);
        bankIdItem = (LeftRightItem) findViewById(R.id.corporate_bank_id);
        bindBankHtml = (TextView) getView(R.id.bind_bank_html);
        bindCardHint = (TextView) getView(R.id.bind_card_hint);
        // Html.fromHtml colours the agreement title; tapping this text opens the agreement page.
        bindBankHtml.setText(Html.fromHtml("同意<font color='#1111FF'>《" + getResources().getString(R.string.bind_card) + "》</font>"));
        bindCardHint.setText("由" + getResources().getString(R.string.bind_card_hint) + "与平安银行共同保障您的资金安全");
    }

    @Override
    protected void setEvent() {
        // The arrow and the unfocusable value mark the bank name as something picked from the bank
        // list screen, not typed.
        viewDrawableRight(bankNameItem.getValueTv(), R.drawable.arrow_right_small, 8, 13);
        bankNameItem.setValueHint("支持63家主流银行").setValueHintColor(0xFFAEAEAE).setValueFocus(false);
        bankPhoneItem.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER).setValueHint("输入你目前正在使用的手机号码").setValueHintColor(0xFFAEAEAE).setValueFilters(11);
        bankCardItem.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER).setValueHint("银行卡号").setValueHintColor(0xFFAEAEAE).setValueFilters(30);
        bankIdItem.setValueHint("组织机构代码证件号").setValueHintColor(0xFFAEAEAE).setValueFilters(30);
    }

    @Override
    protected void setListener() {

        bankPhoneItem.addValueTextChangedListener(watcher);

        bankCardItem.addValueTextChangedListener(watcher);

        bankIdItem.addValueTextChangedListener(watcher);

        bankNameItem.addValueTextChangedListener(watcher);

        bankSubmitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送绑定对公账户请求

                if (isTvEmpty(bankIdItem.getValueTv(), "组织机构代码证件号不能为空")
                        || isTvEmpty(bankCardItem.getValueTv(), "银行卡号不能为空")
                        || isTvEmpty(bankPhoneItem.getValueTv(), "手机号码不能为空")
                        || isTvEmpty(bankNameItem.getValueTv(),"请选择开户银行"))
                    return;
                postHttp(Config.URL_BINDING_BIND_CARD, 0, true);
            }
        });
        // The button starts disabled: the pressed state gives the greyed look and clickable false
        // blocks taps until the watcher turns it on.
        bankSubmitBt.setPressed(true);
        bankSubmitBt.setClickable(false);

        // 开户银行点击事件,到选择银行界面
        bankNameItem.setOnClickListener(listener);
        bankNameItem.setValueOnClickListener(listener);
        getView(R.id.corporate_bank_id_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogFactory().getDialog(mContext, "请填写银行开户的组织机构代码证件号", "确定", null);
            }
        });

        bindBankHtml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Html5.class);
                // The timestamp query makes each URL distinct, so the agreement page is fetched
                // again instead of coming from a cache.
                intent.putExtra("url", getResources().getString(R.string.bind_card_protocol_url) + "?time="
                        + new Date().getTime());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data fills in the bank; a cancelled picker or missing data
        // only re-checks the button state.
        if (resultCode == RESULT_OK && data != null) {
            // 中国农业银行弹框处理
            if ("103100000026".equals(data.getStringExtra("id"))
                    && "中国农业银行".equals(data.getStringExtra("name"))) {
                mDialogFactory.getDialog(this,
                        "因为银行合作关系，中国农业银行可能会出现部分卡号对公账户绑卡，无法绑定成功的情况，如果出现无法绑定的情况，" +
                                "建议您使用其他银行卡重新绑定",
                        "重新填写", "继续绑定",
                        new DialogFactory.MDialogListener() {
                            @Override
                            public void leftbt(int key) {
                                // "Re-enter" clears the account number and bank name, so the
                                // watcher disables submit until both are filled again.
                                bankCardItem.setValueText("");
                                bankNameItem.setValueText("");
                            }

                            @Override
                            public void rightbt(int key) {
                                // "Continue" applies the picked name and id, the same as the
                                // normal branch below.
                                bankNameItem.setValueText(data
                                        .getStringExtra("name"));
                                bankId = data.getStringExtra("id");
                            }
                        }).show();
            } else {
                bankNameItem.setValueText(data.getStringExtra("name"));
                bankId = data.getStringExtra("id");
            }
        } else { // 提交按钮交互改变
            // This uses the same all-four-filled rule as the watcher, since no text change happens
            // when the picker is cancelled.
            if (!isTvEmpty(bankIdItem.getValueTv()) && !isTvEmpty(bankCardItem.getValueTv())
                    && !isTvEmpty(bankNameItem.getValueTv()) && !isTvEmpty(bankPhoneItem.getValueTv())) {
                bankSubmitBt.setPressed(false);
                bankSubmitBt.setClickable(true);
            } else {
                bankSubmitBt.setPressed(true);
                bankSubmitBt.setClickable(false);
            }
        }
    }

    /**
     * One watcher is shared by all four fields, and each change checks all of them again; for
     * example, deleting the last phone digit disables submit even when the other three are filled.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 提交按钮交互改变
            if (!isTvEmpty(bankIdItem.getValueTv()) && !isTvEmpty(bankCardItem.getValueTv())
                    && !isTvEmpty(bankNameItem.getValueTv()) && !isTvEmpty(bankPhoneItem.getValueTv())) {
                bankSubmitBt.setPressed(false);
                bankSubmitBt.setClickable(true);
            } else {
                bankSubmitBt.setPressed(true);
                bankSubmitBt.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Passes the current bank name so the picker can flag it, and starts it with request code 10;
     * onActivityResult does not check that code.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("name", bankNameItem.getValueText());
            gotoActivityForResult(ChangeBankCardYinhangActivity.class, bundle, 10);
        }
    };
}
