/*
 * Shows the details of one activity whose id comes from the intent extra "activityId". setEvent
 * posts the details request, addHttpParams attaches that id, and httpOperation fills the rows from
 * the response. The store row opens the store list only once a response has filled in the store
 * names. After the text is set, each long-text row is measured once laid out so it can pick its
 * alignment.
 */
package com.meltara.app.morning.activity.member;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivateSendDetailActivity extends BaseActivity {
    private ListViewItem activatedetailcreatetime,activatedetailstores,activatedetailcontent,activatedetailtype,activatedetailname;
    /**
     * Starts empty so that a tap on the store row before the response arrives does nothing.
     */
    private String stores="";
    public MemberActivateSendDetailActivity() {
        super(R.layout.activity_member_activate_send_detail);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("激活送详情");
    }

    @Override
    protected void initView() {
        activatedetailcreatetime=(ListViewItem) findViewById(R.id.activate_detail_createtime);
        activatedetailstores=(ListViewItem) findViewById(R.id.activate_detail_stores);
        activatedetailcontent=(ListViewItem) findViewById(R.id.activate_detail_content);
        activatedetailtype=(ListViewItem) findViewById(R.id.activate_detail_type);
        activatedetailname=(ListViewItem) findViewById(R.id.activate_detail_name);
    }

    @Override
    protected void setEvent() {
        // Request key 1; addHttpParams supplies activityId for it and httpOperation handles the
        // reply.
        postHttp(Config.URL_GET_ACTIVITYDETAILS,1,true);
        // The content and name rows are set up the same way because both can hold text longer than
        // one line.
        activatedetailcontent.setValueSingle(false);
        activatedetailcontent.setTitleIncludeFontPadding(false);
        activatedetailcontent.setValueIncludeFontPadding(false);
        activatedetailcontent.setTitlePosition(new int[10]);
        activatedetailname.setValueSingle(false);
        activatedetailname.setTitleIncludeFontPadding(false);
        activatedetailname.setValueIncludeFontPadding(false);
        activatedetailname.setTitlePosition(new int[10]);
    }

    @Override
    protected void setListener() {
        activatedetailstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes ahead only when the response has stored a non-empty value, so an empty
                // store name string leaves the tap unanswered.
                if(stores!=null&&!stores.equals("")){
                    Bundle bundle=new Bundle();
                    bundle.putString("stores",stores);
                    gotoActivity(MemberStoreListActivity.class,bundle);
                }
            }
        });
    }
    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        httpUtil.add("activityId",getIntent().getExtras().getString("activityId"));
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        if(json.getInt("result")==200){
            final JSONObject jsonObject=json.getJSONObject("data");
            final String content=jsonObject.getString("activityContent");
            final String name=jsonObject.getString("activityName");
            activatedetailstores.setValueText(jsonObject.getString("joinStoreCount"));
            // Kept in a field because the click listener reads it later to pass to the store list
            // screen.
            stores=jsonObject.getString("joinStoreName");
            activatedetailcreatetime.setValueText(jsonObject.getString("activityCreateTime"));
            activatedetailname.setValueText(name);
            activatedetailcontent.setValueText(content);
            // Posting delays the measurement until the view has been laid out, since getWidth
            // returns 0 before that. If the view is 300px wide and the text measures 420px, it
            // wraps and is left-aligned; at 180px it fits and is right-aligned like a short value.
            activatedetailcontent.getValueTv().post(new Runnable() {
                @Override
                public void run() {
                    TextPaint textPaint=activatedetailcontent.getValueTv().getPaint();
                    float textPaintWidth = textPaint.measureText(content);
                    if(activatedetailcontent.getValueTv().getWidth()<textPaintWidth){
                        activatedetailcontent.getValueTv().setGravity(Gravity.LEFT);
                    }else{
                        activatedetailcontent.getValueTv().setGravity(Gravity.RIGHT);
                    }
                }
            });
            // Same width check as above, for the activity name.
            activatedetailname.getValueTv().post(new Runnable() {
                @Override
                public void run() {
                    TextPaint textPaint=activatedetailname.getValueTv().getPaint();
                    float textPaintWidth = textPaint.measureText(name);
                    if(activatedetailname.getValueTv().getWidth()<textPaintWidth){
                        activatedetailname.getValueTv().setGravity(Gravity.LEFT);
                    }else{
                        activatedetailname.getValueTv().setGravity(Gravity.RIGHT);
                    }
                }
            });
        }else{
            // Any result other than 200 shows the server's msg text and leaves the rows unchanged.
            MyUtil.showToast(mContext,json.getString("msg"),Toast.LENGTH_SHORT);
        }
    }
}
