/*
 * Collects the account location, bank, branch and card number for a bank card and submits them to
 * the add-bank endpoint. Starting names and ids come from the launching intent. Each selection row
 * opens a picker activity for result, and onActivityResult writes the returned name into its
 * TextView and the id into the matching field; the branch picker and the submit request both read
 * these fields. Choosing a new location or bank clears the branch, because the branch picker is
 * queried by cityId and bankId. The card field is regrouped into blocks of four as the user types,
 * and the spaces are stripped again before validation and upload.
 */
package com.meltara.app.morning.activity.bank;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBankCardActivity extends BaseActivity implements TextWatcher, HttpInterface.HttpUtilListener {
    private TextView tv_didian, tv_yinhang, tv_zhihang;
    private EditText et_kahao;
    /**
     * Request codes for the three pickers; onActivityResult uses them to tell which selection came
     * back.
     */
    public static final int YIN_HANG = 1;
    public static final int DI_DIAN = 2;
    public static final int ZHI_HANG = 3;
    /**
     * Ids sent with the submit request. initView may set them to null when an intent extra is
     * absent, and TextUtils.isEmpty in the branch check treats null like empty.
     */
    private String cityId = "", bankId = "", branchId = "", provinceCode = "";
    private Resources resources;

    public ChangeBankCardActivity() {
        super(R.layout.activity_change_bank);
    }

    @Override
    protected void init() {
        tv_yinhang = (TextView) this.findViewById(R.id.tv_yinhang);
        tv_didian = (TextView) this.findViewById(R.id.tv_didian);
        tv_zhihang = (TextView) this.findViewById(R.id.tv_zhihang);
        et_kahao = (EditText) this.findViewById(R.id.et_kahao);
        resources = getResources();
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("添加银行卡");
        setText(tv_didian, getIntent().getStringExtra("cityName"));
        setText(tv_yinhang, getIntent().getStringExtra("bankName"));
        setText(tv_zhihang, getIntent().getStringExtra("branchName"));
        cityId = getIntent().getStringExtra("cityId");
        branchId = getIntent().getStringExtra("branchId");
        provinceCode = getIntent().getStringExtra("provinceId");
        bankId = getIntent().getStringExtra("bankId");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        et_kahao.addTextChangedListener(this);
    }

    public void onClick(View view) {
        // Filled only for the picker rows; the submit case ignores it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.submit:
                // The request is sent only when all three rows have left their placeholder text
                // and the card has at least 16 characters once spaces are removed.
                if (checkTextInput()) {
                    HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_ADD_BANK, TAG);
                    mHttpUtil.add("cityId", cityId);
                    mHttpUtil.add("bankName", getViewText(tv_yinhang));
                    mHttpUtil.add("branchName", getViewText(tv_zhihang));
                    mHttpUtil.add("branchId", branchId);
                    mHttpUtil.add("provinceCode", provinceCode);
                    // The spaces added by getBankCardString are for display only, so they are
                    // removed before sending.
                    mHttpUtil.add("cardNo", getViewText(et_kahao).replace(" ", ""));
                    mHttpUtil.add("bankId", bankId);
                    mHttpUtil.send(this);
                }
                break;
            case R.id.layout_location:
                bundle.putString("name", getViewText(tv_didian));
                gotoActivityForResult(ChangeBankCardLocationActivity.class, bundle, DI_DIAN);
                break;
            case R.id.layout_bank:
                bundle.putString("name", getViewText(tv_yinhang));
                gotoActivityForResult(ChangeBankCardYinhangActivity.class, bundle, YIN_HANG);
                break;
            case R.id.layout_zhihang:
                // The branch picker needs both cityId and bankId, so the user is asked to pick the
                // location, then the bank, first.
                if (TextUtils.isEmpty(cityId)) {
                    MyUtil.showToast(mContext, "请先选择开户地点", 1);
                } else if (TextUtils.isEmpty(bankId)) {
                    MyUtil.showToast(mContext, "请先选择开户银行", 1);
                } else {
                    bundle.putString("name", getViewText(tv_zhihang));
                    bundle.putString("cityId", cityId);
                    bundle.putString("bankId", bankId);
                    gotoActivityForResult(ChangeBankCardZhihangActivity.class, bundle, ZHI_HANG);
                }
                break;
        }
    }

    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        // A result of 200 means success; in both cases the server's msg is shown.
        if (json.getInt("result") == 200) {
            MyUtil.showToast(mContext, json.getString("msg"), 1);
            // After 300 ms, this screen and any open BankCardActivity are both closed, the latter
            // through AppManager.
            mTitleBar.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ChangeBankCardActivity.this.finish();
                    AppManager.getAppManager().finishActivity(BankCardActivity.class);
                }
            }, 300);
        } else {
            MyUtil.showToast(mContext, json.getString("msg"), 1);
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {

    }

    /**
     * Checks in a fixed order (bank, location, branch, card length) and shows a toast only for the
     * first failure. A row counts as unselected while its text equals its placeholder string, so
     * after reSetZhihangText the branch check fails until a new branch is picked. The card check
     * counts characters after removing spaces, so "1234 5678 9012 345" gives 15 and is rejected.
     */
    private boolean checkTextInput() {
        boolean isRight = false;
        if (getViewText(tv_yinhang).equals(resources.getString(R.string.please_select_bank))) {
            MyUtil.showToast(mContext, resources.getString(R.string.please_select_bank), 1);
        } else if (getViewText(tv_didian).equals(resources.getString(R.string.please_select_didian))) {
            MyUtil.showToast(mContext, resources.getString(R.string.please_select_didian), 1);
        } else if (getViewText(tv_zhihang).equals(resources.getString(R.string.please_select_zhihang))) {
            MyUtil.showToast(mContext, resources.getString(R.string.please_select_zhihang), 1);
        } else if (getViewText(et_kahao).replace(" ", "").length() < 16) {
            MyUtil.showToast(mContext, "请输入正确的银行卡号", 1);
        } else {
            isRight = true;
        }

        return isRight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current selection untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DI_DIAN:
                    setText(tv_didian, data.getStringExtra("name"));
                    cityId = data.getStringExtra("id");
                    provinceCode = data.getStringExtra("provinceCode");
                    // A new city changes which branches exist, so the chosen branch and branchId
                    // are cleared.
                    reSetZhihangText();
                    break;

                case YIN_HANG:
                    setText(tv_yinhang, data.getStringExtra("name"));
                    bankId = data.getStringExtra("id");
                    // A new bank likewise invalidates the chosen branch.
                    reSetZhihangText();
                    break;

                case ZHI_HANG:
                    setText(tv_zhihang, data.getStringExtra("name"));
                    branchId = data.getStringExtra("id");
                    break;
            }
        }
    }

    /**
     * Restores the grey placeholder and empties branchId; checkTextInput and the submit request
     * both depend on these.
     */
    private void reSetZhihangText() {
        tv_zhihang.setText(getResources().getString(R.string.please_select_zhihang));
        tv_zhihang.setTextColor(0xff8c8c8c);
        branchId = "";
    }

    /**
     * A null or empty name is ignored and the previous text and colour stay. Otherwise the text
     * turns the default black used for chosen values.
     */
    private void setText(TextView tv, String name) {
        if (!TextUtils.isEmpty(name)) {
            tv.setText(name);
            tv.setTextColor(getResources().getColor(R.color.default_black));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Removes all spaces, then inserts one after every fourth digit. Each earlier insertion shifts
     * later positions by one, hence (i + 1) * 4 + i. For 16 digits idx is 4, and spaces go at 4,
     * 9, 14 and 19, giving "1234 5678 9012 3456 " with a trailing space. Whenever the digit count
     * is a multiple of four the result ends in a space, while "12345" gives "1234 5".
     */
    private static String getBankCardString(String cardNo) {
        StringBuffer sBuffer = new StringBuffer(cardNo.replace(" ", ""));
        int len = sBuffer.length();
        int idx = len / 4;
        for (int i = 0; i < idx; i++) {
            sBuffer.insert((i + 1) * 4 + i, ' ');
        }
        return sBuffer.toString();
    }

    /**
     * The last text this watcher produced or accepted. Each new value is compared with it to
     * decide whether to reformat, and to stop the setText calls below from looping.
     */
    private String formattedCardNo = "";

    @Override
    public void afterTextChanged(Editable s) {
        String originCardNo = s.toString();
        // 删除一位后末尾留下空格时，连同空格一起去掉
        if (originCardNo.length() + 1 == formattedCardNo.length()) {
            if (originCardNo.endsWith(" ")) {
                formattedCardNo = originCardNo;
                et_kahao.setText(formattedCardNo.substring(0, formattedCardNo.length() - 1));
                et_kahao.setSelection(formattedCardNo.length() - 1);
            }
        } else if (!formattedCardNo.equals(originCardNo)) {
            // 内容有变化时按每四位一组重新格式化
            formattedCardNo = getBankCardString(originCardNo);
            // The field is rewritten only when formatting changed something. formattedCardNo is
            // already updated, so the nested afterTextChanged from setText finds the two equal and
            // stops. The cursor is put at the end.
            if (!originCardNo.equals(formattedCardNo)) {
                et_kahao.setText(formattedCardNo);
                et_kahao.setSelection(formattedCardNo.length());
            }
        }
    }
}
