/*
 * Shows order totals for a set of shops, a date range and an optional cashier, plus WeChat and
 * Alipay fee rates read from stored preferences. setEvent shows the rates and then requests the
 * store list. Every store id from that list is joined with commas into shopId, and only then does
 * the first summary request go out. The shop, time and cashier pickers each update their piece of
 * shared state and call sendHttp again. sendHttp refuses to run until shopId and both dates are
 * non-empty.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CommonItem;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSummaryActivity extends BaseActivity implements View.OnClickListener {
    private CommonItem dataCompassCommonItem;
    private CommonItem grossIncomeCommonItem;
    private CommonItem orderMoneyCommonItem;
    private CommonItem orderNumberCommonItem;
    private TextView allshopTextView;
    private TextView timeTextView;

    /**
     * Request codes that tell onActivityResult which picker returned: shop, time or cashier.
     */
    private static final int SELECTED_SHOP = 1;

    private static final int SELECTED_TIME = 2;

    @InjectView(R.id.merchant_income)
    TextView merchantIncome;
    @InjectView(R.id.merchant_income_hint)
    TextView merchantIncomeHint;
    @InjectView(R.id.wechat_rate)
    TextView wechatRate;
    @InjectView(R.id.alipay_rate)
    TextView alipayRate;

    private final String YEAR_2017 = "2017";
    /**
     * initDate replaces these starting values with a 60-day window ending today. The constants
     * stay as the comparison values used in onClick.
     */
    private final String defaultStartTime = "2017-01-01", defaultEndTime = "2017-01-10";
    //起始时间与结束时间
    private String startTime = defaultStartTime, endTime = defaultEndTime;
    //当前年份
    private String currentYear;
    private static final int SELECTED_CASHIER = 3;
    //选择的门店id，多个以逗号隔开
    private String shopId = "";
    //店长选择的收银员id
    private String cashierId = "";
    /**
     * Holds the calendar initDate uses to work out the start date.
     */
    private Calendar mCalendar;

    public DataSummaryActivity() {
        super(R.layout.activity_data_summary);
    }

    @Override
    protected void init() {
        ButterKnife.inject(this);
        dataCompassCommonItem = (CommonItem) findViewById(R.id.dataCompassCommonItem);
        grossIncomeCommonItem = (CommonItem) findViewById(R.id.grossIncomeCommonItem);
        orderMoneyCommonItem = (CommonItem) findViewById(R.id.orderMoneyCommonItem);
        orderNumberCommonItem = (CommonItem) findViewById(R.id.orderNumberCommonItem);
        allshopTextView = (TextView) findViewById(R.id.allshopTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("数据汇总");
        mTitleBar.setRightText("选择收银员");
        mTitleBar.getDivider().setVisibility(View.GONE);
        mTitleBar.setTitleBarGreenStyle(0xFF4EAF5D, 0xFFFFFFFF, R.drawable.arrow_left_white);

        orderNumberCommonItem
                .setLeftText(Html.fromHtml("订单笔数<font color='#9C9C9C'>（笔）</font>"), 15, 0xcc313131)
                .setRightText("0.00", 18, 0xdd252525)
                .setBottomDividerVisable(true)
                .setPaddingg(0, 18, 0, 13)
                .setBackgroundColor(0xffffffff);
        orderMoneyCommonItem
                .setLeftText(Html.fromHtml("订单金额<font color='#9C9C9C'>（元）</font>"), 15, 0xcc313131)
                .setRightText("0.00", 18, 0xdd252525)
                .setBottomDividerVisable(true)
                .setPaddingg(0, 18, 0, 13)
                .setBackgroundColor(0xffffffff);
        grossIncomeCommonItem
                .setLeftText(Html.fromHtml("实收净额<font color='#9C9C9C'>（元）</font>"), 15, 0xcc313131)
                .setRightText("0.00", 18, 0xdd252525)
                .setBottomDividerVisable(true)
                .setPaddingg(0, 18, 0, 13)
                .setBackgroundColor(0xffffffff);
        // A navigation row with a right arrow rather than a value; onClick opens
        // LifeDataCompassActivity from it.
        dataCompassCommonItem
                .setLeftText("统计折线", 15, 0xcc313131)
                .setRightImage(R.drawable.arrow_right_grey, 15f, 10f, 0)
                .setBottomDividerVisable(true)
                .setTopDividerVisable(true)
                .setPaddingg(0, 13, 0, 13)
                .setBackgroundColor(0xffffffff);
        merchantIncomeHint.setText(Html.fromHtml("商家实收<font color='#A2E7A9'>（元）</font>"));

        initDate();
    }


    /**
     * Sets the date range to the 60 days ending today and shows it. If today is the 15th,
     * DAY_OF_MONTH is set to -45, and the lenient Calendar rolls back across month ends to land 60
     * days earlier.
     */
    private void initDate() {
        mCalendar = Calendar.getInstance();
        endTime = getYyyyMmDd(mCalendar);
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH) - 60);
        startTime = getYyyyMmDd(mCalendar);
        // currentYear comes from the YEAR_2017 constant, not from mCalendar. It is only passed on
        // to the time picker.
        currentYear = YEAR_2017;
        timeTextView.setText("从" + startTime
                + "\n到" + endTime);
    }

    //year-month-day, without zero padding
    public static String getYyyyMmDd(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so month index 2
        // and day 5 give "…-3-5".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void setEvent() {
        // The fee lines come only from local preferences, so they show before any network reply.
        showRate();
        //获取所有门店
        {
            HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_GET_LIFE_CIRCLE_STORES, "URL_GET_LIFE_CIRCLE_STORES");
            // The same type "2" is later passed to the shop picker.
            httpUtil.add("type", "2");
            httpUtil.setShouldCache();
            httpUtil.send(new HttpInterface.HttpUtilListener() {
                @Override
                public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                    StringBuffer sb = new StringBuffer();
                    if (json.getInt("result") == 200) {
                        resloveJson(json, sb);
                        // Strips the trailing comma: ids 4 and 7 give "4,7," and become "4,7".
                        // With no stores, shopId stays "" and sendHttp returns at its guard.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                            shopId = sb.toString();
                        }
                        //获取订单数据汇总
                        sendHttp();
                    }
                }

                @Override
                public void ErrOperation(VolleyError error, int key, int posTag) {

                }
            });
        }
    }

    /**
     * Walks two levels: the top "data" array holds groups, and each group has its own "data" array
     * of shops. Every shop id is appended with a trailing comma, and an id listed in two groups is
     * appended twice. A missing key throws JSONException out to the caller.
     */
    private void resloveJson(JSONObject json, StringBuffer sb) throws JSONException {
        //解析json，把获取到的所有门店id放到sb中
        JSONArray groups = json.getJSONArray("data");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject grop = groups.getJSONObject(i);
            JSONArray shops = grop.getJSONArray("data");
            for (int j = 0; j < shops.length(); j++) {
                JSONObject shop = shops.getJSONObject(j);
                sb.append(shop.getString("id") + ",");
            }
        }
    }

    @Override
    protected void setListener() {
        dataCompassCommonItem.setOnClickListener(this);
        allshopTextView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);
    }

    @Override
    public void rightClick(View v) {
        // Unlike the cashier-only screen, every user gets this action here.
        Bundle bundle = new Bundle();
        bundle.putString("cashierId", cashierId);
        gotoActivityForResult(SelectCashierActivity.class, bundle, SELECTED_CASHIER);
        overridePendingTransition(R.anim.translate_right_in_400, R.anim.none_anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeTextView:
                Bundle bundle = new Bundle();
                bundle.putString("startTime", startTime.equals(defaultStartTime) ? "" : startTime);
                bundle.putString("endTime", endTime.equals(defaultEndTime) ? "" : endTime);
                // A null or empty currentYear is sent as "".
                bundle.putString("currentYear", TextUtils.isEmpty(currentYear) ? "" : currentYear);
                gotoActivityForResult(SelectedTimeActivity.class, bundle, SELECTED_TIME);
                break;
            case R.id.allshopTextView:
                Intent intent = new Intent(mContext, LifeSelectShopCompassActivity.class);
                // Passes the current comma-separated selection so the picker can show what is
                // already chosen.
                intent.putExtra("selected", shopId);
                intent.putExtra("isHasRecord", true);
                intent.putExtra("type", "2");
                startActivityForResult(intent, SELECTED_SHOP);
                break;
            case R.id.dataCompassCommonItem:
                gotoActivity(LifeDataCompassActivity.class, null);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECTED_SHOP) {
                shopId = data.getStringExtra("selected");
                // The count is the number of comma-separated ids: "4,7" shows "已选择2家".
                allshopTextView.setText("已选择" + shopId.split(",").length + "家");
                sendHttp();
                L.i("获取到的门店列表", shopId);
            } else if (requestCode == SELECTED_TIME) {
                startTime = data.getStringExtra("startTime");
                // The end date comes from the extra "endTiem", which must match the key the picker
                // writes.
                endTime = data.getStringExtra("endTiem");
                currentYear = data.getStringExtra("currentYear");
                timeTextView.setText("从" + startTime
                        + "\n到" + endTime);
                sendHttp();
            } else if (requestCode == SELECTED_CASHIER) {
                cashierId = data.getStringExtra("cashierId");
                mTitleBar.setRightText(data.getStringExtra("cashierName"));
                sendHttp();
            }
        }
    }


    public void sendHttp() {
        // Nothing is sent until the store list has filled shopId and both dates are set.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) return;

        //统计收银订单
        mHttpUtil = new HttpUtil(mContext, Config.URL_ORDER_SUMOFDATA, "URL_ORDER_SUMOFDATA");
        mHttpUtil.add("stores", shopId);
        mHttpUtil.add("startTime", startTime);
        mHttpUtil.add("endTime", endTime);
        // The cashier filter is added only after one has been picked.
        if (!TextUtils.isEmpty(cashierId)) {
            mHttpUtil.add("cashierId", cashierId);
        }

        mHttpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                // Only result -200 counts as failure, shown as a toast with the server's msg. Any
                // other code goes on to read "data", and a missing key throws JSONException.
                if (-200 == json.getInt("result")) {
                    Toast.makeText(DataSummaryActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject dataObject = json.getJSONObject("data");
                orderNumberCommonItem.setRightTextString(dataObject.getString("orderCount"));
                orderMoneyCommonItem.setRightTextString(dataObject.getString("orderMoney"));
                merchantIncome.setText(dataObject.getString("realIncome"));
                grossIncomeCommonItem.setRightTextString(dataObject.getString("netIncome"));
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {

            }
        });
    }

    /**
     * 呈现微信支付服务费与支付宝支付服务费
     */
    private void showRate() {
        // The stored flag under the key "isAilpay" decides whether the Alipay line shows any text.
        boolean isAilpay = (boolean) SPUtils.get(mContext, "isAilpay", false);

        float wechatRate = (float) SPUtils.get(mContext, getString(R.string.wechatRate), 0f);
        // Float concatenation prints a rate of 0.6 as "0.6%", but zero would print as "0.0%", so
        // the zero case is rewritten to "0%".
        String wechatStr = "微信支付服务费：商家实收的" + wechatRate + "%";
        if (wechatRate == 0f) {
            wechatStr = "微信支付服务费：商家实收的0%";
        }

        float alipayRate = (float) SPUtils.get(mContext, getString(R.string.alipayRate), 0f);
        String alipayStr = "支付宝支付服务费：商家实收的" + alipayRate + "%";
        if (alipayRate == 0f) {
            alipayStr = "支付宝支付服务费：商家实收的0%";
        }

        // With the flag off the Alipay line is set to empty text rather than hidden, so its view
        // keeps its place in the layout.
        if (!isAilpay) {
            alipayStr = "";
        }

        // this. is needed because the local float variables shadow the TextView fields of the same
        // names.
        this.wechatRate.setText(wechatStr);
        this.alipayRate.setText(alipayStr);
    }
}
