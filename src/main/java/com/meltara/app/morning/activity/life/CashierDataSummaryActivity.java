/*
 * Shows one cashier's order count, order amount and merchant income for a date range, fetched from
 * the server and drawn into three display rows. The first request uses fixed default dates and
 * runs from setEvent. The time picker or the cashier picker can then change the shared state
 * (startTime, endTime, cashierId). Each result that comes back with RESULT_OK updates that state
 * and calls sendHttp again. Shop managers may pick any cashier, while other users are always
 * queried as themselves.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.MorningApplication;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierDataSummaryActivity extends BaseActivity implements View.OnClickListener {

    private CommonItem orderMoneyCommonItem;
    private CommonItem orderNumberCommonItem;
    private LinearLayout timeLinearLayout;
    private TextView timeTextView;
    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    private static final int SELECTED_TIME = 2;
    private static final int SELECTED_CASHIER = 3;

    /**
     * Sent to the server until the user picks a range; onClick also compares against them so the
     * picker opens blank rather than preset to these values.
     */
    private final String defaultStartTime = "2014-01-01", defaultEndTime = "2017-01-10";

    //起始时间与结束时间
    private String startTime = defaultStartTime, endTime = defaultEndTime;
    //店长选择的收银员id
    private String cashierId = "";

    @InjectView(R.id.merchant_income)
    TextView merchantIncome;
    @InjectView(R.id.merchant_income_hint)
    TextView merchantIncomeHint;

    /**
     * Hands the layout id to BaseActivity, which inflates it.
     */
    public CashierDataSummaryActivity() {
        super(R.layout.activity_cashier_data_summary);
    }

    @Override
    protected void init() {
        ButterKnife.inject(this);
        orderMoneyCommonItem = (CommonItem) findViewById(R.id.orderMoneyCommonItem);
        orderNumberCommonItem = (CommonItem) findViewById(R.id.orderNumberCommonItem);
        timeLinearLayout = (LinearLayout) findViewById(R.id.timeLinearLayout);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("数据汇总");
        // rightClick checks the same condition, so for non-managers the title bar has no right
        // text and taps on it do nothing.
        if (MyUtil.isShopManager(this)) {
            mTitleBar.setRightText("选择收银员");
        }
        mTitleBar.getDivider().setVisibility(View.GONE);
        mTitleBar.setTitleBarGreenStyle(0xFF4EAF5D, 0xFFFFFFFF, R.drawable.arrow_left_white);
        // The right-hand zeros are placeholders that the first successful response overwrites.
        orderNumberCommonItem
                .setLeftText(Html.fromHtml("订单笔数<font color='#9C9C9C'>（笔）</font>"), 15, 0xcc313131)
                .setRightText("0", 18, 0xdd252525)
                .setBottomDividerVisable(true)
                .setBackgroundColor(0xffffffff);
        orderMoneyCommonItem
                .setLeftText(Html.fromHtml("订单金额<font color='#9C9C9C'>（元）</font>"), 15, 0xcc313131)
                .setRightText("0.00", 18, 0xdd252525)
                .setBottomDividerVisable(true)
                .setBackgroundColor(0xffffffff);
        merchantIncomeHint.setText(Html.fromHtml("商家实收<font color='#A2E7A9'>（元）</font>"));
    }

    @Override
    protected void setEvent() {
        sendHttp();
    }

    @Override
    protected void setListener() {
        timeLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeLinearLayout:
                Bundle bundle = new Bundle();
                // While startTime still equals the default, the picker receives "" instead of the
                // default date.
                bundle.putString("startTime", startTime.equals(defaultStartTime) ? "" : startTime);
                bundle.putString("endTime", endTime.equals(defaultEndTime) ? "" : endTime);
                gotoActivityForResult(SelectedTimeActivity.class, bundle, SELECTED_TIME);
                break;
        }
    }


    @Override
    public void rightClick(View v) {
        if (MyUtil.isShopManager(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("cashierId", cashierId);
            gotoActivityForResult(SelectCashierActivity.class, bundle, SELECTED_CASHIER);
            // Called right after starting the picker so the new screen slides in from the right
            // instead of using the default animation.
            overridePendingTransition(R.anim.translate_right_in_400, R.anim.none_anim);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves every field unchanged and sends no request.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECTED_TIME) {
                startTime = data.getStringExtra("startTime");
                // The end date is read from the extra "endTiem", so this key has to match the one
                // the picker writes.
                endTime = data.getStringExtra("endTiem");
                timeTextView.setText("从" + startTime
                        + "到" + endTime);
                sendHttp();
            } else if (requestCode == SELECTED_CASHIER) {
                cashierId = data.getStringExtra("cashierId");
                // The chosen cashier's name replaces the "选择收银员" label, so the title bar shows the
                // current filter.
                mTitleBar.setRightText(data.getStringExtra("cashierName"));
                sendHttp();
            }
        }
    }


    /**
     * Builds a fresh request from the current startTime, endTime and cashierId and writes the
     * figures into the views when the response arrives.
     */
    public void sendHttp() {
//统计收银订单
        mHttpUtil = new HttpUtil(mContext, Config.URL_SUBACCOUNT_OFDATA, "URL_SUBACCOUNT_OFDATA");
        mHttpUtil.add("startTime", startTime);
        mHttpUtil.add("endTime", endTime);
        // For a manager with no cashier chosen (cashierId ""), the parameter is omitted. A
        // non-manager always sends their own uid, and any stored cashierId is ignored.
        if (MyUtil.isShopManager(this)) {
            if (!cashierId.equals("")) {
                mHttpUtil.add("cashierId", cashierId);
            }
        } else {
            mHttpUtil.add("cashierId", MorningApplication.getApp().getUid());
        }
        mHttpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                // Only result 200 updates the rows; any other code leaves the previous figures on
                // screen.
                if (json.getInt("result") == 200) {
                    JSONObject dataObject = json.getJSONObject("data");
                    orderNumberCommonItem.setRightTextString(dataObject.getString("orderCount"));
                    orderMoneyCommonItem.setRightTextString(dataObject.getString("orderMoney"));
                    merchantIncome.setText(dataObject.getString("realIncome"));
                }
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields once more after the base onCreate has run.
        ButterKnife.inject(this);
    }
}
