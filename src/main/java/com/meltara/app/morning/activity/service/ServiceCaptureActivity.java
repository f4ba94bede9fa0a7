package com.meltara.app.morning.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.activity.money.CaptureActivity;
import com.meltara.app.morning.bean.ServiceCaptureData;
import com.meltara.app.morning.http.HttpDialog;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫核销. Opened with no extras and no result from MainServiceActivity, CashierMainActivity and
 * LifecircleFragment (item 19). It is the app's scanner (camera or scanner gun, see
 * CaptureActivity): the customer's code is sent as "code" to Config.URL_MEMBER_WRITEOFF, and the
 * reply, {result, msg, data:[{id, price, buy_num, order_sn, image}]}, goes on as the Parcelable
 * "data" to WriteOffServiceActivity, which writes off the orders the merchant picks. A failed
 * look-up offers to scan again.
 */
public class ServiceCaptureActivity extends CaptureActivity implements HttpInterface.HttpUtilListener {

    private static final int WRITE_OFF = 100;

    @Override
    protected void setTitle() {
        tv_title.setText("扫一扫核销");
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        playBeepSoundAndVibrate();
        writeOff(result.getText());
    }

    private void writeOff(String code) {
        HttpDialog.show(this, "正在查询订单...");
        HttpUtil util = new HttpUtil(this, Config.URL_MEMBER_WRITEOFF, Config.URL_MEMBER_WRITEOFF);
        util.add("code", code);
        util.setKey(WRITE_OFF);
        util.send(this, false);
    }

    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        HttpDialog.dismiss();
        if (json.getInt("result") == 200) {
            ServiceCaptureData data = new Gson().fromJson(json.toString(), ServiceCaptureData.class);
            if (data.getData() == null || data.getData().isEmpty()) {
                askRescan("未找到可核销的订单");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            Intent intent = new Intent(this, WriteOffServiceActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Back from the write-off screen does not return to the scanner.
            finish();
        } else {
            askRescan(json.optString("msg"));
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {
        HttpDialog.dismiss();
        // A null error is HttpUtil's expired-session path, which shows its own dialog.
        if (error != null) {
            askRescan("网络状态不太好，重新扫描？");
        }
    }

    /**
     * Shows why the code was not accepted; "重新扫描" starts the scanner afresh (camera preview
     * and the scanner-gun input both take a new code), "取消" leaves.
     */
    private void askRescan(String msg) {
        new DialogFactory().getDialog(this, msg, "取消", "重新扫描", new DialogFactory.MDialogListener() {
            @Override
            public void leftbt(int key) {
                finish();
            }

            @Override
            public void rightbt(int key) {
                recreate();
            }
        }).setCancelable(false);
    }
}
