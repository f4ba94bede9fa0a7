/*
 * Shows the detail of one collected payment and can print a receipt for it. The header is filled
 * from intent extras, while a request to Config.URL_ORDERDETAILS (sent with the orderNo extra)
 * returns the status, amounts and pay method. httpOperation fills the rows, hides optional ones,
 * and builds a PrintUtil with an icon chosen from the pay method. That PrintUtil is shared with
 * rightClick, which offers printing, with finish, which waits until printing is done, and with
 * onDestroy, which releases it.
 */
package com.meltara.app.morning.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.PrintUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CircleImageView;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款详情
 *
 */
public class OrderDetailActivity extends BaseActivity {

    private CircleImageView headIv;
    private TextView usernameTv, orderdetailstatus, realMoney;
    private ListViewItem orderdetailsn, orderdetailstore, orderdetailtime, orderdetailtradno, orderdetailtype,
            orderdetailmoney, orderdetailrealmoney, ordergivemoney, orderlifecirclegivemoney, orderrealrecharge;
    /**
     * Stays null until a detail reply with result 200 arrives, which is why finish and onDestroy
     * check it for null first.
     */
    private PrintUtil printUtil;

    public OrderDetailActivity() {
        super(R.layout.activity_order_detail);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("收款详情");
        mTitleBar.setRightVisibility(false);
    }

    @Override
    protected void initView() {

        orderrealrecharge = (ListViewItem) findViewById(R.id.order_real_recharge);
        orderlifecirclegivemoney = (ListViewItem) findViewById(R.id.order_lifecircle_give_money);
        ordergivemoney = (ListViewItem) findViewById(R.id.order_give_money);
        orderdetailstatus = (TextView) findViewById(R.id.order_detail_status);
        orderdetailtradno = (ListViewItem) findViewById(R.id.order_detail_tradno);
        orderdetailsn = (ListViewItem) findViewById(R.id.order_detail_sn);
        orderdetailtype = (ListViewItem) findViewById(R.id.order_detail_type);
        orderdetailtime = (ListViewItem) findViewById(R.id.order_detail_time);
        orderdetailstore = (ListViewItem) findViewById(R.id.order_detail_store);
        orderdetailrealmoney = (ListViewItem) findViewById(R.id.order_detail_realmoney);
        orderdetailmoney = (ListViewItem) findViewById(R.id.order_detail_money);
        usernameTv = (TextView) findViewById(R.id.order_detail_username);
        headIv = (CircleImageView) findViewById(R.id.order_detail_head);
        realMoney = (TextView) getView(R.id.order_detail_realmoney_big);

    }

    @Override
    protected void setEvent() {
        // The avatar, nickname and order number come from the caller's extras, so they appear
        // before the server reply; a missing image falls back to order_default.
        MyUtil.setImageByDefault(headIv, getIntent().getExtras().getString("img"), R.drawable.order_default);
        usernameTv.setText(getIntent().getExtras().getString("nickname"));
        orderdetailsn.setValueText(getIntent().getExtras().getString("orderNo"));
    }

    @Override
    protected void setListener() {
        // Tag 1 is the only request here, and addHttpParams adds the orderNo extra to it.
        postHttp(Config.URL_ORDERDETAILS, 1, true);
    }

    @Override
    protected void addHttpParams(HttpUtil mHttpUtil, int posTag) {
        mHttpUtil.add("orderNo", getIntent().getExtras().getString("orderNo"));
    }

    @Override
    protected void httpOperation(JSONObject json, int posTag, int flag) throws JSONException {
        // Any other result code is ignored: no rows are filled and printUtil stays null.
        if (json.getInt("result") == 200) {
            JSONObject jsonObject = json.getJSONObject("data");
            int payMethod = jsonObject.getInt("payMethod");
            boolean isAilpay = getIntent().getExtras().getBoolean("isAilpay", false);
            int payType = getIntent().getExtras().getInt("payType");
            // Picks the receipt icon. Member recharge (payMethod 1) and member consume (payMethod
            // 2) win over the payType extra. For example, payMethod 0 with payType equal to
            // R.drawable.icon_order_jd gives icon_jingdong_pay. Any unmatched case gets the WeChat
            // icon.
            int isAiPay = R.drawable.icon_lifecircle_wechat_pay;

            if (payMethod == 1) {
                //会员充值
                isAiPay = R.drawable.print_member_recharge;
            } else if (payMethod == 2) {
                //会员消费
                isAiPay = R.drawable.print_member_consume;
            } else if (payType == com.meltara.app.morning.R.drawable.icon_order_jd) {
                //京东
                isAiPay = com.meltara.app.morning.R.drawable.icon_jingdong_pay;
            } else if (payType == com.meltara.app.morning.R.drawable.icon_order_ailpay) {
                //支付宝
                isAiPay = com.meltara.app.morning.R.drawable.icon_alipay_pay;
            } else {
                isAiPay = com.meltara.app.morning.R.drawable.icon_lifecircle_wechat_pay;
            }

            // The PrintUtil keeps this icon, and the fields set next are the receipt contents.
            printUtil = new PrintUtil(mContext, isAiPay);
            //数据
            printUtil.orderNo = getIntent().getExtras().getString("orderNo");
            printUtil.type = jsonObject.getString("payMethodName");
            printUtil.time = jsonObject.getString("payTime");
            // The saved "isMerchantOrderNumber" preference chooses the printed number. When it is
            // false, the intent orderNo is printed. When it is true, a non-null, non-empty tradeNo
            // is printed, otherwise the intent orderNo.
            if(!((Boolean) SPUtils.get(this, "isMerchantOrderNumber", false))){
                printUtil.orderNo = getIntent().getExtras().getString("orderNo");
            }else{
                if(!jsonObject.isNull("tradeNo")){
                    String tradeNo = jsonObject.getString("tradeNo");
                    if(TextUtils.isEmpty(tradeNo)){
                        printUtil.orderNo = getIntent().getExtras().getString("orderNo");
                    }else{
                        printUtil.orderNo = jsonObject.getString("tradeNo");
                    }
                }else{
                    printUtil.orderNo = getIntent().getExtras().getString("orderNo");
                }
            }
            // Status codes 0 to 3 map to unpaid, success, cancelled and refunded; any other value
            // shows 其他. The same text goes to both status views.
            int status = jsonObject.getInt("status");
            String statusStr;
            if (status == 0)
                statusStr = "未付款";
            else if (status == 1)
                statusStr = "交易成功";
            else if (status == 2)
                statusStr = "已取消";
            else if (status == 3)
                statusStr = "退款成功";
            else
                statusStr = "其他";
            orderdetailstatus.setText(statusStr);
            ((TextView) getView(R.id.order_detail_status1)).setText(statusStr);
            orderdetailstore.setValueText(jsonObject.getString("storeName"));
            orderdetailmoney.setValueText(MyUtil.getTwoPointNumber(jsonObject.getString("orderMoney")));
            // The receipt amounts are read back from the row text after two-decimal formatting, so
            // the printout matches what is shown.
            printUtil.totalMoney = orderdetailmoney.getValueText();
            orderdetailrealmoney.setValueText(MyUtil.getTwoPointNumber(jsonObject.getString("realMoney")));
            printUtil.realityMoney = orderdetailrealmoney.getValueText();

            // Only a successful payment (status 1) gets the "+ " prefix on the large amount and
            // the success icon. Every other status shows the plain amount with the exclamation
            // icon, drawn 25 by 25.
            if (status == 1) {
                realMoney.setText("+ " + orderdetailrealmoney.getValueText());
                viewDrawableLeft(orderdetailstatus, R.drawable.icon_pay_success, 25, 25);
            } else {
                realMoney.setText(orderdetailrealmoney.getValueText());
                viewDrawableLeft(orderdetailstatus, R.drawable.gantanhao, 25, 25);
            }
            orderdetailtime.setValueText(jsonObject.getString("payTime"));

            // A JSON null tradeNo hides the row instead of showing an empty value.
            if (!jsonObject.isNull("tradeNo"))
                orderdetailtradno.setValueText(jsonObject.getString("tradeNo"));
            else
                orderdetailtradno.setVisibility(View.GONE);
            orderdetailtype.setValueText(jsonObject.getString("payMethodName"));
            // The "打印小票" right-hand title action is only labelled when PrintUtil has a
            // printManager.
            if (printUtil.printManager != null)
                mTitleBar.setRightText("打印小票");
            // A null or zero realRecharge hides its row. For example, 0.0 hides it, while 10 shows
            // the formatted value.
            if (jsonObject.isNull("realRecharge") || jsonObject.getDouble("realRecharge") == 0) {
                orderrealrecharge.setVisibility(View.GONE);
            } else {
                orderrealrecharge.setValueText(MyUtil.getTwoPointNumber(jsonObject.getString("realRecharge")));
            }
            if (jsonObject.isNull("additional_amount") || jsonObject.getDouble("additional_amount") == 0) {
                ordergivemoney.setVisibility(View.GONE);
            } else {
                ordergivemoney.setValueText(MyUtil.getTwoPointNumber(jsonObject.getString("additional_amount")));
            }
            //判断是不是会员充值
            if (jsonObject.getInt("payMethod") != 1) {
                // Only member recharges (payMethod 1) keep the layout's title for this row. For
                // example, payMethod 2 relabels it 返现金额.
                ordergivemoney.setTitleText("返现金额");
            }
            // Follows the same rule as the other optional amounts: null or zero hides the row.
            if (jsonObject.isNull("rechargeact_amount") || jsonObject.getDouble("rechargeact_amount") == 0) {
                orderlifecirclegivemoney.setVisibility(View.GONE);
            } else {
                orderlifecirclegivemoney.setValueText(MyUtil.getTwoPointNumber(jsonObject.getString("rechargeact_amount")));
            }
        }
    }

    @Override
    public void finish() {
        // The activity only closes when there is no PrintUtil or isPrintFinish reports printing
        // done; otherwise the close request is dropped.
        if (printUtil == null || printUtil.isPrintFinish(mContext)) {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PrintUtil only if a successful reply created one.
        if (printUtil != null) {
            printUtil.destory();
        }
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // The confirmation dialog only appears when isPrintFinish is true. Choosing 确定 calls
        // print, and 取消 does nothing.
        if (printUtil.isPrintFinish(mContext))
            new DialogFactory().getDialog(mContext, "是否打印小票", "取消", "确定", new DialogFactory.MDialogListener() {

                @Override
                public void rightbt(int id) {
                    printUtil.print();
                }

                @Override
                public void leftbt(int id) {

                }
            });

    }

}
