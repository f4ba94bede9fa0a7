/*
 * Shows the details of one consume-return activity. It fetches them by the activityId extra of the
 * launching intent and fills read-only rows from the reply. Tapping the stores row opens a store
 * list screen, but only after a reply has filled the store names. The name and content rows can
 * span several lines, and their alignment is chosen after layout from the text width.
 */
package com.meltara.app.morning.activity.member;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费返详情界面
 */
public class MemberConsumeBackDetailActivity extends BaseActivity {
    private ListViewItem consumedetailendttime, consumedetailstarttime, consumedetailcreatetime, consumedetailisbackcount, consumedetailisback, consumedetailstores, consumedetailcontent, consumedetailtype, consumedetailname;
    /**
     * Store names from the reply, empty until a successful reply arrives; the stores row click
     * does nothing while it is empty.
     */
    private String stores = "";

    public MemberConsumeBackDetailActivity() {
        super(R.layout.activity_member_consume_back_detail);
    }

    /**
     * 业务初始化
     */
    @Override
    protected void init() {
        mTitleBar.setTitleText("消费返详情");
    }

    @Override
    protected void initView() {
        consumedetailendttime = (ListViewItem) findViewById(R.id.consume_detail_endttime);
        consumedetailstarttime = (ListViewItem) findViewById(R.id.consume_detail_starttime);
        consumedetailcreatetime = (ListViewItem) findViewById(R.id.consume_detail_createtime);
        consumedetailisbackcount = (ListViewItem) findViewById(R.id.consume_detail_is_back_count);
        consumedetailisback = (ListViewItem) findViewById(R.id.consume_detail_is_back);
        consumedetailstores = (ListViewItem) findViewById(R.id.consume_detail_stores);
        consumedetailcontent = (ListViewItem) findViewById(R.id.consume_detail_content);
        consumedetailtype = (ListViewItem) findViewById(R.id.consume_detail_type);
        consumedetailname = (ListViewItem) findViewById(R.id.consume_detail_name);

    }

    @Override
    protected void setEvent() {

        // The request starts here and the reply fills the rows in httpOperation; the formatting
        // calls below only change display settings on rows that already exist.
        postHttp(Config.URL_GET_ACTIVITYDETAILS, 1, true);
        consumedetailcontent.setValueSingle(false);
        consumedetailcontent.setTitleIncludeFontPadding(false);
        consumedetailcontent.setValueIncludeFontPadding(false);
        consumedetailcontent.setTitlePosition(new int[10]);
        consumedetailname.setValueSingle(false);
        consumedetailname.setTitleIncludeFontPadding(false);
        consumedetailname.setValueIncludeFontPadding(false);
        consumedetailname.setTitlePosition(new int[10]);

    }

    @Override
    protected void setListener() {

        consumedetailstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before a successful reply has filled stores.
                if (stores == null || stores.equals("")) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("stores", stores);
                gotoActivity(MemberStoreListActivity.class, bundle);
            }

        });

    }

    @Override
    protected void addHttpParams(HttpUtil hu, int reqOperate) {
        // Reads activityId from the launch intent's extras, so this screen must be started with
        // that extra.
        hu.add("activityId", getIntent().getExtras().getString("activityId"));

    }

    @Override
    protected void httpOperation(JSONObject json, int reqOperate, int posTag)
            throws JSONException {
        switch (json.getInt("result")) {
            case 200:
                JSONObject reslut = json.getJSONObject("data");
                // The store names are kept for the store list screen, while the row itself shows
                // the count from joinStoreCount.
                stores = reslut.getString("joinStoreName");
                consumedetailstores.setValueText(reslut.getString("joinStoreCount"));
                consumedetailstarttime.setValueText(reslut.getString("startTime"));
                consumedetailendttime.setValueText(reslut.getString("endTime"));
                consumedetailcreatetime.setValueText(reslut.getString("activityCreateTime"));
                consumedetailname.setValueText(reslut.getString("activityName"));
                consumedetailcontent.setValueText(reslut.getString("activityContent"));
                // An isMemberJoin of 1 shows "是"; any other value shows "否".
                consumedetailisback.setValueText(reslut.getInt("isMemberJoin") == 1 ? "是" : "否");
                consumedetailisbackcount.setValueText(reslut.getString("memberJoinLimit"));

                final String content = reslut.getString("activityContent");
                final String name = reslut.getString("activityName");
                final TextView contentTv = consumedetailcontent.getValueTv();
                //控件宽度在布局完成前为0，post到布局之后再比较文字宽度
                contentTv.post(new Runnable() {
                    public void run() {

                        // If the measured text is wider than the view it is left-aligned so
                        // wrapped lines read from the left; otherwise it is right-aligned like the
                        // other rows. For example, text measuring 420px in a 300px view gets LEFT.
                        TextPaint paint = contentTv.getPaint();
                        float w = paint.measureText(content);
                        if (contentTv.getWidth() < w) {
                            contentTv.setGravity(Gravity.LEFT);
                        } else {
                            contentTv.setGravity(Gravity.RIGHT);
                        }

                    }
                });
                final TextView nameTv = consumedetailname.getValueTv();
                // Same width check for the name row, also run after layout so getWidth is no
                // longer 0.
                nameTv.post(new Runnable() {
                    public void run() {

                        TextPaint paint = nameTv.getPaint();
                        float w = paint.measureText(name);
                        if (nameTv.getWidth() < w) {
                            nameTv.setGravity(Gravity.LEFT);
                        } else {
                            nameTv.setGravity(Gravity.RIGHT);
                        }

                    }
                });


                break;
            default:
                // The server message is shown only on failure; on success the screen just fills
                // its rows.
                MyUtil.showToast(mContext, json.getString("msg"), 0);
                break;
        }

    }
}
