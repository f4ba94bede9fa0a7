/*
 * Lets the user enter a stock quantity for the item whose id came in the "id" intent extra, and
 * sends it to the reopen endpoint. onClick checks the typed value and sends the request only when
 * it lies between 0 and 99. On a 200 reply Operation sets RESULT_OK, posts an EventBusMainService
 * event, asks AppManager to close the two history screens and then closes itself. Any other reply
 * only shows the server's message.
 */
package com.meltara.app.morning.activity.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.EventBusMainService;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SetStockNumServiceActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    public SetStockNumServiceActivity() {
        super(R.layout.activity_set_stock_num);
    }

    private EditText editText;

    @Override
    protected void init() {
        mTitleBar.setTitleText("设置库存");
        editText = (EditText) findViewById(R.id.editText);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Both bounds are inclusive: "0" and "99" are sent, "-1" and "99.5" are refused, and a decimal
     * such as "12.5" passes.
     */
    public void onClick(View view) {
        String stock = editText.getText().toString().trim();
        if (TextUtils.isEmpty(stock)) {
            MyUtil.showToast(mContext, "库存不能为空", 1);
        } else {
            if (Float.parseFloat(stock) < 0) {
                MyUtil.showToast(mContext, "库存必须大于0", 1);
            } else if (Float.parseFloat(stock) > 99) {
                MyUtil.showToast(mContext, "库存最多99件", 1);
            } else {
                HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_REOPEN, "URL_MEMBER_REOPEN");
                httpUtil.add("id", getIntent().getStringExtra("id"));
                // The trimmed text is sent exactly as typed, not the parsed float, so "7.0" goes
                // out as "7.0".
                httpUtil.add("stock", stock);
                httpUtil.send(this);
            }
        }
    }

    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        if (json.getInt("result") == 200) {
            // The result is set before finish so the caller receives RESULT_OK when this screen
            // closes.
            setResult(RESULT_OK);
            MyUtil.showToast(mContext, json.getString("msg"), 1);
            // Subscribers to EventBusMainService are told the stock changed, including screens
            // that are not direct callers of this one.
            EventBus.getDefault().post(new EventBusMainService());
            AppManager.getAppManager().finishActivity(HistoryInfoServiceActivity.class);
            AppManager.getAppManager().finishActivity(HistoryServiceActivity.class);
            finish();
        } else {
            MyUtil.showToast(mContext, json.getString("msg"), 1);
        }
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {

    }
}
