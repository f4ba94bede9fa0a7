/*
 * Creates a red-packet push for the stores picked on another screen, with an optional minimum
 * spend. selectedShopClick opens the picker, which returns a comma-separated string that
 * onActivityResult stores and counts for display. statucClick shows or hides the minimum-spend
 * row. That row's visibility is the only thing that decides whether a minimum applies. submitClick
 * checks the amounts and posts them with the store string, and the screen closes whatever the
 * server answers.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 添加红包推送
 */
public class AddPushMoneyActivity extends BaseActivity {
    /**
     * Comma-separated store string from the picker; it is empty until a pick comes back, and
     * submit blocks on it.
     */
    private String selected = "";
    /**
     * Request code that marks a result as coming from the store picker.
     */
    private static final int SELECTED_SHOP = 0x1;

    private LinearLayout minLinearLayout;
    private TextView selectShopTextView;
    private ImageView statusImageView;
    private EditText minMoneyEditText;
    private EditText redMoneyEditText;
    private TextView docTextView;

    public AddPushMoneyActivity() {
        super(R.layout.activity_add_push_money);
    }

    @Override
    protected void init() {
        docTextView = findViewById(R.id.docTextView);
        minLinearLayout = findViewById(R.id.minLinearLayout);
        minMoneyEditText = findViewById(R.id.minMoneyEditText);
        statusImageView = findViewById(R.id.statusImageView);
        selectShopTextView = findViewById(R.id.selectShopTextView);
        redMoneyEditText = findViewById(R.id.redMoneyEditText);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("红包推送");
        docTextView.setText("只限会员消费与普通付款可用。\n" +
                "红包送达顾客后，如未使用，第二天失效，用户便无法使用。\n" +
                "红包推送，向用户推送指定门店的消费抵金，帮助您增加用户回头率。");
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        minMoneyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSelection(hasFocus);
            }
        });
    }

    /**
     * When the minimum field gains focus with text in it, the cursor moves to the end of that
     * text.
     */
    private void setSelection(boolean hasFocus) {
        String min = getViewText(minMoneyEditText);
        if (hasFocus && !TextUtils.isEmpty(min)) {
            minMoneyEditText.setSelection(min.length());
        }
    }

    public void submitClick(View v) {
        String redMoney = getViewText(redMoneyEditText);
        String minMoney = getViewText(minMoneyEditText);

        // A hidden row means no minimum, so "0" is sent whatever the field holds.
        if (minLinearLayout.getVisibility() == View.GONE) {
            minMoney = "0";
        }
        // The checks run in order: red-packet amount, store selection, then minimum; only the
        // first failure is shown.
        if (TextUtils.isEmpty(redMoney)) {
            MyUtil.showToast(mContext, "红包金额不能为空", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(selected)) {
            MyUtil.showToast(mContext, "最您还未选择门店", Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(minMoney)) {
            MyUtil.showToast(mContext, "最低消费金额不能为空", Toast.LENGTH_LONG);
        } else {
            float redMoneyNumber;
            float minMoneyNumber;
            // Both amounts are parsed together, so a bad value in either one gives the same format
            // message.
            try {
                redMoneyNumber = Float.parseFloat(redMoney);
                minMoneyNumber = Float.parseFloat(minMoney);
            } catch (NumberFormatException e) {
                MyUtil.showToast(mContext, "金额输入格式错误", Toast.LENGTH_LONG);
                return;
            }
            // The red packet must be at least 1, so "0.5" is rejected. The minimum must be above 0
            // only while its row is visible; the "0" sent for a hidden row passes.
            if (redMoneyNumber < 1) {
                MyUtil.showToast(mContext, "红包金额最低1元", Toast.LENGTH_LONG);
            } else if (minLinearLayout.getVisibility() == View.VISIBLE && minMoneyNumber <= 0) {
                MyUtil.showToast(mContext, "最低消费金额必须大于0元", Toast.LENGTH_LONG);
            } else {
                final HttpUtil http = new HttpUtil(mContext, Config.URL_REDPACKET_PUSH, TAG);
                // The original strings are sent, not the parsed floats, so "5.0" goes out as
                // "5.0".
                http.add("redpacket_money", redMoney);
                http.add("store_id", selected);
                http.add("limit_money", minMoney);
                http.send(new HttpInterface.HttpUtilListener() {
                    @Override
                    public void Operation(JSONObject jsonObject, int openid, int posTag) throws JSONException {
                        // The screen closes on success and on failure alike; only the toast
                        // differs.
                        if (jsonObject.getInt("result") == 200) {
                            MyUtil.showToast(mContext, "添加红包推送成功", Toast.LENGTH_LONG);
                            finish();
                        } else {
                            MyUtil.showToast(mContext, jsonObject.getString("msg"), Toast.LENGTH_LONG);
                            finish();
                        }
                    }

                    @Override
                    public void ErrOperation(VolleyError volleyError, int path, int posTag) {
                    }
                });
            }
        }
    }

    public void selectedShopClick(View v) {
        Intent intent = new Intent(mContext, LifeSelectShopPushRedpacketActivity.class);
        intent.putExtra("isHasRecord", false);
        startActivityForResult(intent, SELECTED_SHOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == SELECTED_SHOP) {
            selected = data.getStringExtra("selected");
            // The label counts the comma-separated entries, e.g. "12,15,20" gives 3.
            selectShopTextView.setText("已选择" + selected.split(",").length + "家");
            L.i("获取到的门店列表", selected);
        }
    }

    /**
     * Switches the minimum-spend row and its icon together, since submitClick reads the row's
     * visibility to decide whether a minimum applies.
     */
    public void statucClick(View v) {
        if (minLinearLayout.getVisibility() == View.GONE) {
            minLinearLayout.setVisibility(View.VISIBLE);
            statusImageView.setImageResource(R.drawable.ios_selected);
        } else {
            minLinearLayout.setVisibility(View.GONE);
            statusImageView.setImageResource(R.drawable.ios_unselected);
        }
    }
}
