/*
 * Read-only screen for one recharge activity. setEvent sends the details request, and
 * addHttpParams supplies the activityId taken from the launching intent's extras. On result 200,
 * httpOperation fills each row from the "data" object, keeps the joined shop names for the shops
 * row, and picks the alignment of the name and content texts after layout. Any other result shows
 * the server message. Tapping the shops row opens a list of those shops.
 */
package com.meltara.app.morning.activity.member;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeBackDetailActivity extends BaseActivity {

    /**
     * Each item shows one field of the response; which JSON key feeds which item is set in
     * httpOperation.
     */
    private ListViewItem rechargedetailendttime, rechargedetailstarttime, rechargedetailcreatetime,
            rechargedetailsyncnotic, rechargedetailstores, rechargedetailcontent, rechargedetailtype,
            rechargedetailname;
    //参与活动的门店名称
    private String stores = "";

    public MemberRechargeBackDetailActivity() {
        super(R.layout.activity_member_recharge_back_detail);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("充值送详情");
    }

    @Override
    protected void initView() {
        rechargedetailendttime = (ListViewItem) findViewById(R.id.recharge_detail_endttime);
        rechargedetailstarttime = (ListViewItem) findViewById(R.id.recharge_detail_starttime);
        rechargedetailcreatetime = (ListViewItem) findViewById(R.id.recharge_detail_createtime);
        rechargedetailsyncnotic = (ListViewItem) findViewById(R.id.recharge_detail_sync_notic);
        rechargedetailstores = (ListViewItem) findViewById(R.id.recharge_detail_stores);
        rechargedetailcontent = (ListViewItem) findViewById(R.id.recharge_detail_content);
        rechargedetailtype = (ListViewItem) findViewById(R.id.recharge_detail_type);
        rechargedetailname = (ListViewItem) findViewById(R.id.recharge_detail_name);
    }

    @Override
    protected void setEvent() {
        // The request is sent before the rows are set up below, but the rows are only filled once
        // the response is handled in httpOperation.
        postHttp(Config.URL_GET_ACTIVITYDETAILS, 1, true);
        rechargedetailcontent.setValueSingle(false);
        rechargedetailcontent.setTitleIncludeFontPadding(false);
        rechargedetailcontent.setValueIncludeFontPadding(false);
        rechargedetailcontent.setTitlePosition(new int[10]);

        rechargedetailname.setValueSingle(false);
        rechargedetailname.setTitleIncludeFontPadding(false);
        rechargedetailname.setValueIncludeFontPadding(false);
        rechargedetailname.setTitlePosition(new int[10]);

    }

    @Override
    protected void setListener() {
        rechargedetailstores.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before a successful response stores is still "", so tapping the row then does
                // nothing.
                if (stores != null && !stores.equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("stores", stores);
                    gotoActivity(MemberStoreListActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void addHttpParams(HttpUtil http, int key) {
        // Reads the id from the launching intent, so this screen needs an "activityId" string
        // extra.
        http.add("activityId", getIntent().getExtras().getString("activityId"));
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag)
            throws JSONException {
        if (json.getInt("result") == 200) {
            JSONObject jsonObject = json.getJSONObject("data");
            // The row shows joinStoreCount, but the names kept here are what the shops row click
            // passes on.
            stores = jsonObject.getString("joinStoreName");
            rechargedetailstores.setValueText(jsonObject.getString("joinStoreCount"));
            rechargedetailstarttime.setValueText(jsonObject.getString("startTime"));
            rechargedetailendttime.setValueText(jsonObject.getString("endTime"));
            rechargedetailcreatetime.setValueText(jsonObject.getString("activityCreateTime"));
            rechargedetailname.setValueText(jsonObject.getString("activityName"));
            rechargedetailcontent.setValueText(jsonObject.getString("activityContent"));
            // isPush 1 shows "是" (yes); any other value shows "否" (no).
            rechargedetailsyncnotic.setValueText(jsonObject.getInt("isPush") == 1 ? "是" : "否");

            final String content = jsonObject.getString("activityContent");
            final String name = jsonObject.getString("activityName");

            final TextView contentTv = rechargedetailcontent.getValueTv();
            // Runs after layout through post(), so getWidth() returns the measured width instead
            // of 0.
            contentTv.post(new Runnable() {
                @Override
                public void run() {
                    TextPaint paint = contentTv.getPaint();
                    float textPaintWidth = paint.measureText(content);
                    // Text wider than the view is left-aligned so that wrapped lines read
                    // naturally; text that fits is right-aligned. For example, 300px of text in a
                    // 200px view goes left.
                    if (contentTv.getWidth() < textPaintWidth) {
                        contentTv.setGravity(Gravity.LEFT);
                    } else {
                        contentTv.setGravity(Gravity.RIGHT);
                    }
                }
            });

            final TextView nameTv = rechargedetailname.getValueTv();
            // Same width test as for the content text, applied to the activity name.
            nameTv.post(new Runnable() {
                @Override
                public void run() {
                    TextPaint paint = nameTv.getPaint();
                    float textPaintWidth = paint.measureText(name);
                    if (nameTv.getWidth() < textPaintWidth) {
                        nameTv.setGravity(Gravity.LEFT);
                    } else {
                        nameTv.setGravity(Gravity.RIGHT);
                    }
                }
            });
        } else {
            // On any result other than 200 only the message is shown and the rows keep their empty
            // values.
            MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_SHORT);
        }
    }
}
