/*
 * Scans a payment code, charges it through Config.URL_LIFECIRCLE_PAY, and, when the result is not
 * final, polls Config.URL_LIFECIRCLE_PAY_SELECT with the order number. handleDecode sends the pay
 * request under key 100. Operation routes each reply by its result field and key. dealWithSelect
 * schedules query requests (key 101) through LifeHandler, whose messages call selectOrder. nCount
 * caps the polling, and when it runs out the screen moves to GetMoneySuccessfullyActivity with
 * result -200 and a timeout message. Both outcome screens receive the starting intent's extras
 * plus result and msg, and also the reply JSON when there is one.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.zxing.Result;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.activity.money.CaptureActivity;
import com.meltara.app.morning.activity.money.GetMoneySuccessfully2;
import com.meltara.app.morning.activity.money.GetMoneySuccessfullyActivity;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.DialogFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeCaptureActivity extends CaptureActivity implements HttpInterface.HttpUtilListener {

    /**
     * Static handle, set in setTitle and cleared in onDestroy.
     */
    public static LifeCaptureActivity instance;
    private LifeHandler lifeHandler = null;
    /**
     * Filled from a pay reply and sent with every later query.
     */
    private String orderNo = "";
    @Override
    protected void setTitle() {
        // The starting intent must carry extras, and the isAilpay flag chooses between pay types 3
        // and 1 and whether a 200 pay reply is final.
        isAilpay = getIntent().getExtras().getBoolean("isAilpay");
        tv_title.setText("收款");
        // Resetting nCount here gives each new screen the full poll budget of 10.
        nCount = 10;
        instance = this;
    }

    private int nCount;
    private boolean isAilpay = false;

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        playBeepSoundAndVibrate();
        payOrder(rawResult.getText());
    }

    private void selectOrder() {
        HttpUtil util = new HttpUtil(this, Config.URL_LIFECIRCLE_PAY_SELECT, Config.URL_LIFECIRCLE_PAY_SELECT);
        util.add("orderNo", orderNo);
        if (isAilpay) {
            util.add("type", "2");//支付宝订单二次查询标记
        }

        util.setKey(101);
        util.send(this,false);
    }

    private void payOrder(String authCode) {
        HttpDialog.show(this, "正在支付...");
        HttpUtil util = new HttpUtil(this, Config.URL_LIFECIRCLE_PAY, Config.URL_LIFECIRCLE_PAY);
        // The money and money2 extras are sent as orderMoney and additionalPrice, each only when
        // present.
        if (getIntent().getStringExtra("money") != null)
            util.add("orderMoney", getIntent().getStringExtra("money"));
        if (getIntent().getStringExtra("money2") != null)
            util.add("additionalPrice", getIntent().getStringExtra("money2"));

        util.add("authCode", authCode);
        util.add("type", isAilpay ? "3" : "1");

        util.setKey(100);
        util.send(this,false);
    }

    @Override
    protected void saomaClick(Intent intent) {
        super.saomaClick(intent);
        // Adds the isAilpay flag to the intent the parent class prepares.
        intent.putExtra("isAilpay",isAilpay);
    }

    /**
     * Activity跳转
     */
    private void goActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // bundle must be non-null. finish removes the scanner, so going back does not return to
        // it.
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void Operation(JSONObject j, int key, int posTag) throws JSONException {
        switch (j.getInt("result")) {
            case 200:
                // For non-isAilpay orders any 200 is final. For isAilpay orders only a 200 from a
                // query (key 101) is final.
                if ( !isAilpay || key==101) {
                    HttpDialog.dismiss();
                    Log.e("orderinfo", "Operation");
                    Bundle b = getIntent().getExtras();
                    b.putInt("result", j.getInt("result"));
                    b.putString("msg", j.getString("msg"));
                    b.putString("json", j.toString());
                    goActivity(GetMoneySuccessfully2.class, b);
                }else {//支付宝首次支付返回200，需轮询订单状态
                    if (lifeHandler == null) {
                        lifeHandler = new LifeHandler(this);
                    }
                    orderNo = j.getJSONObject("data").getString("orderNo");
                    dealWithSelect();
                }
                break;
            // A -104 reply keeps polling. A pay reply (key 100) carries orderNo at its top level,
            // while a query reply keeps the number already stored.
            case -104:
                if (lifeHandler == null) {
                    lifeHandler = new LifeHandler(this);
                }
                if (100 == key) {
                    orderNo = j.getString("orderNo");
                }
                dealWithSelect();
                break;
            // A -200 reply ends the flow and passes that reply on to GetMoneySuccessfullyActivity.
            case -200:
                HttpDialog.dismiss();
                Log.e("orderinfo", "Operation");
                Bundle b = getIntent().getExtras();
                b.putInt("result", j.getInt("result"));
                b.putString("msg", j.getString("msg"));
                b.putString("json", j.toString());
                goActivity(GetMoneySuccessfullyActivity.class, b);
                break;
        }
    }

    private void dealWithSelect() {
        // With nCount at 10 the first query runs at once and nCount drops to 9. Calls at 9 down to
        // 1 each queue a query 3 s later, giving 9 more. The call at 0 takes the timeout branch,
        // so at most 10 queries run over about 27 s of delays.
        if (nCount == 10) {
            lifeHandler.sendEmptyMessage(101);
            nCount--;
        } else if (nCount-- > 0) {
            lifeHandler.sendEmptyMessageDelayed(101, 3000);
        } else {
            Bundle b = getIntent().getExtras();
            b.putInt("result", -200);
            b.putString("msg", "30秒内未检测到用户付款，如果用户付款成功，此条收款记录会出现在账单栏");
            goActivity(GetMoneySuccessfullyActivity.class, b);
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {
        // A failed pay request asks whether to rescan: confirming restarts decoding through the
        // parent's handler, and cancelling closes the screen.
        HttpDialog.dismiss();
        if (key == 100) {
            new DialogFactory().getDialog(this, "网络状态不太好，重新扫描？", "取消", "确定", new DialogFactory.MDialogListener() {

                @Override
                public void rightbt(int key) {
                    handler.restartPreviewAndDecode();
                }

                @Override
                public void leftbt(int key) {
                    finish();
                }
            });
        }
        // A failed query counts as one poll attempt and polling carries on.
        if (key == 101) {
            dealWithSelect();
        }
    }

    /**
     * Holds the activity only weakly, so queued delayed messages do not keep it alive; messages
     * that arrive after it has been collected do nothing.
     */
    private static final class LifeHandler extends Handler {
        private final WeakReference<LifeCaptureActivity> mContext;

        public LifeHandler(LifeCaptureActivity context) {
            mContext = new WeakReference<LifeCaptureActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LifeCaptureActivity context = mContext.get();
            if (context != null) {
                if (msg.what == 101) {
                    Log.e("orderinfo", "selectOrder");
                    context.selectOrder();
                } else if (102==msg.what) {
                    HttpDialog.dismiss();
                    Bundle b = context.getIntent().getExtras();
                    b.putInt("result", -200);
                    b.putString("msg", "30秒内未检测到用户付款，如果用户付款成功，此条收款记录会出现在账单栏");
                    context.goActivity(GetMoneySuccessfullyActivity.class, b);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removing queued messages stops any scheduled query from firing after the screen is
        // destroyed.
        HttpDialog.dismiss();
        if (lifeHandler!=null) {
            lifeHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        instance = null;
    }
}
