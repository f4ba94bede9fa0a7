/*
 * Handles JPush broadcasts, each of which carries its payload as a JSON string in the extras.
 * Custom messages are dispatched by type: to local broadcasts for payment screens and order
 * updates, to sound playback, or to a forced return to the login screen. Received notifications
 * that carry a targetId trigger an order query, which starts PrintService when the query succeeds.
 * Opened notifications route to an HTML page or an advance detail screen, going through
 * WelcomeActivity instead when neither main screen is alive. JSON parse failures are printed and
 * the message is dropped.
 */
package com.meltara.app.morning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.meltara.app.morning.activity.CashierMainActivity;
import com.meltara.app.morning.activity.HomePageActivity;
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.activity.WelcomeActivity;
import com.meltara.app.morning.activity.advance.AdvanceDetailActivity;
import com.meltara.app.morning.activity.life.LifeCaptureActivity;
import com.meltara.app.morning.activity.money.ScanMoneyActivity;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.service.PrintService;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.playsound.PlaySoundUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        //推送的消息内容
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        //当前动作名称：自定义消息，通知接收成功，打开推送活动
        String actionName = intent.getAction();
        L.i("Jpush ActionName------" + actionName);
        L.i("Jpush Extras------" + extras);
        // Actions other than these three are ignored.
        switch (actionName) {
            case "cn.jpush.android.intent.MESSAGE_RECEIVED": // 自定义消息推送
                processCustomMessage(context, extras);
                break;

            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                Log.e("chx", "[MyReceiver] 接收到推送下来的通知");
                // The notification ID is only logged.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.e("chx", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(extras);
                    // isNull is true both for a missing key and for JSON null, so only a real
                    // targetId value starts the order query.
                    if (!jsonObject.isNull("targetId")) {
                        // 生活圈支付查询接口（单独调用，调用支付的时候该接口能返回正确数据，就调用打印，）
                        selectOrder(context, jsonObject.getString("targetId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                openPush(context, extras);
                break;
        }
    }

    /**
     * 生活圈扫描支付 调用查询接口
     * @param context
     * @param order_sn
     */
    private void selectOrder(final Context context , String order_sn) {
        HttpUtil httpUtil = new HttpUtil(context, Config.URL_LIFECIRCLE_PAY_SELECT, Config.URL_LIFECIRCLE_PAY_SELECT);
        httpUtil.add("orderNo",order_sn);
        // The request is tagged with LIFE_GET_MONEY_SELECT (101).
        httpUtil.setKey(StaticCode.LIFE_GET_MONEY_SELECT);
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                // Printing starts only for result 200. The whole response goes to PrintService as
                // a "json" string extra, together with an explicit action.
                if (json.getInt("result") == StaticCode.HTTP_RESULT_SUCCEE) {
                    // 开启打印服务，打印收款成功的凭证
                    Intent intentPrintService = new Intent(context,PrintService.class);
                    intentPrintService.setAction("com.meltara.app.morning.service.PRINTSERVICE");
                    Bundle bundlePrintService = new Bundle();
                    bundlePrintService.putString("json",json.toString());
                    intentPrintService.putExtras(bundlePrintService);
                    context.startService(intentPrintService);
                }
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {
            }
        }, false);
    }


    private void openPush(Context context, String extras) {
        try {
            JSONObject jsonObject = new JSONObject(extras);
            // type and targetId are both required; if either is missing, getInt or getString
            // throws and nothing is opened.
            int type = jsonObject.getInt("type");
            String targetId = jsonObject.getString("targetId");

            switch (type) {
                // Types 10001 and 9 also need targetInfo, which becomes the page URL. Type 10
                // opens the advance detail screen. Any other type does nothing.
                case 10001:
                case 9:
                    String targetInfo = jsonObject.getString("targetInfo");
                    gotoHtmlActivity(context, type, targetId, targetInfo);
                    break;
                case 10:
                    startActivity(context, type, targetId, AdvanceDetailActivity.class);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开html界面
     * @param context
     * @param type 9 系统消息
     *             10001 优点消息
     * @param targetId
     * @param targetInfo
     */
    private void gotoHtmlActivity(Context context, int type, String targetId, String targetInfo) {
        boolean isShow = false;
        try {
            // If HomePageActivity or CashierMainActivity is alive, the target page opens directly;
            // otherwise WelcomeActivity receives the same extras instead.
            if(AppManager.getAppManager().checkActivity(HomePageActivity.class) || AppManager.getAppManager().checkActivity(CashierMainActivity.class)){
                isShow = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, isShow ? Html5.class : WelcomeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("targetId", targetId);
        intent.putExtra("url", targetInfo);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 打开指定界面，应用未运行时先打开欢迎页
     * @param context
     * @param type
     * @param targetId
     * @param activity
     */
    private void startActivity(Context context, int type, String targetId, Class activity) {
        boolean isShow = false;
        try {
            if(AppManager.getAppManager().checkActivity(HomePageActivity.class) || AppManager.getAppManager().checkActivity(CashierMainActivity.class)){
                isShow = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Uses the same gating as gotoHtmlActivity but adds no url extra.
        Intent intent = new Intent(context, isShow ? activity : WelcomeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("targetId", targetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /**
     * 自定义消息类通知
     *
     * @param context
     * @param extras
     */
    private void processCustomMessage(Context context, String extras) {
        JSONObject json;
        try {
            json = new JSONObject(extras);
            // Types 2 and 10002 are payment results. With payWay 3 they go to an "ailpayMoney"
            // broadcast, but only if LifeCaptureActivity.instance exists. Any other payWay goes to
            // "scanMoney", but only while ScanMoneyActivity.isRun is true. With no listening
            // screen the message is dropped.
            if (json.getInt("type") == 2 || json.getInt("type") == 10002) {
                if (json.getInt("payWay") == 3) {
                    if (LifeCaptureActivity.instance != null) {
                        Intent msgIntent = new Intent("ailpayMoney");
                        msgIntent.putExtra("payType",json.getString("payType"));
                        msgIntent.putExtra("orderNo",json.getString("orderNo"));
                        context.sendBroadcast(msgIntent);
                    }
                } else {
                    /* 是否有扫描界面在跑*/
                    if (ScanMoneyActivity.isRun) {
                        Intent msgIntent = new Intent("scanMoney");
                        // order_sn is first set from the top-level orderNo. If a data object
                        // exists, the later reads use it, and a data-level order_sn replaces the
                        // earlier value; for example, {"orderNo":"A","data":{"order_sn":"B"}}
                        // yields order_sn "B".
                        if(!json.isNull("orderNo")){
                            msgIntent.putExtra("order_sn", json.getString("orderNo"));
                        }
                        // payType is read from the outer object before json is narrowed to data,
                        // so it must exist there or the whole message is abandoned.
                        msgIntent.putExtra("payType", json.getString("payType"));
                        if (!json.isNull("data")) {
                            json = json.getJSONObject("data");
                        }
                        if (!json.isNull("status")) {
                            msgIntent.putExtra("status", json.getString("status"));
                        }
                        if (!json.isNull("order_sn")) {
                            msgIntent.putExtra("order_sn", json.getString("order_sn"));
                        }
                        // The raw extras string is passed, not the narrowed data object.
                        msgIntent.putExtra("json", extras);
                        context.sendBroadcast(msgIntent);
                    }
                }
            } else if (json.getInt("type") == 10003) {
                //语音播报通知
                try {
                    int voiceCode = json.getInt("voiceCode");
                    Log.e("chx", "processCustomMessage: " + voiceCode);
                    // voiceCode 1 plays with first argument 2, and voiceCode 2 plays with 1; any
                    // other code is silent. Any exception here, including a missing voiceMoney, is
                    // caught by the inner handler.
                    if (voiceCode == 1) {
                        PlaySoundUtil.getInstance().play(2, json.getString("voiceMoney"));
                    } else if (voiceCode == 2) {
                        PlaySoundUtil.getInstance().play(1, json.getString("voiceMoney"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (json.getInt("type") == 13) {//更新订单信息
                // Type 13 forwards the raw extras unchanged in an "OrderReceiver" broadcast.
                Intent orderIntent = new Intent("OrderReceiver");
                orderIntent.putExtra("extras", extras);
                context.sendBroadcast(orderIntent);

            } else if (json.getInt("type") == 10004) {//冻结通知
                // Type 10004 closes every activity tracked by AppManager, then opens LoadActivity
                // with type "10004" as a String (the other routes pass type as an int) and the
                // server's msg.
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(context, LoadActivity.class);
                intent.putExtra("type", "10004");
                intent.putExtra("msg", json.getString("msg"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notificationReceived(Context context, String extras) {

    }
}
