/*
 * Loads one activity by the "activityId" extra and fills in its creation time, name and content.
 * setEvent sends the request and sets the name and content rows to multi-line display. On a 200
 * reply, httpOperation sets the values and schedules a width check for those two rows. Text wider
 * than its view is aligned left, and text that fits is aligned right.
 */
package com.meltara.app.morning.activity.member;

import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberReferrerDetailActivity extends BaseActivity {
    private ListViewItem referrerdetailcreatetime;
    private ListViewItem referrerdetailcontent;
    private ListViewItem referrerdetailtype;
    private ListViewItem referrerdetailname;

    public MemberReferrerDetailActivity() {
        super(R.layout.activity_member_referrer_detail);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("推荐人详情");
    }

    @Override
    protected void initView() {
    referrerdetailcreatetime=(ListViewItem)findViewById(R.id.referrer_detail_createtime);
     referrerdetailcontent=(ListViewItem)findViewById(R.id.referrer_detail_content);
     referrerdetailtype=(ListViewItem)findViewById(R.id.referrer_detail_type);
     referrerdetailname=(ListViewItem)findViewById(R.id.referrer_detail_name);
    }

    @Override
    protected void setEvent() {
        // The request is sent before the two rows are configured. Their values are filled only
        // later, in httpOperation.
        postHttp(Config.URL_GET_ACTIVITYDETAILS,1,true);
        // The content and name rows get the same set-up, because these two values may span several
        // lines.
        referrerdetailcontent.setValueSingle(false);
        referrerdetailcontent.setTitleIncludeFontPadding(false);
        referrerdetailcontent.setValueIncludeFontPadding(false);
        referrerdetailcontent.setTitlePosition(new int[10]);

        referrerdetailname.setValueSingle(false);
        referrerdetailname.setTitleIncludeFontPadding(false);
        referrerdetailname.setValueIncludeFontPadding(false);
        referrerdetailname.setTitlePosition(new int[10]);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int postTag) {
        // The "activityId" extra must be supplied by the caller. It is the only parameter this
        // screen sends.
        httpUtil.add("activityId",getIntent().getExtras().getString("activityId"));
    }

    @Override
    protected void httpOperation(JSONObject json, int postTag, int requestId) throws JSONException {
        if (json.getInt("result") == 200) {
            JSONObject jsonObject=json.getJSONObject("data");
            // The three values are set before measuring, so the checks posted below run on text
            // that is already shown.
            referrerdetailcreatetime.setValueText(jsonObject.getString("activityCreateTime"));
            referrerdetailname.setValueText(jsonObject.getString("activityName"));
            referrerdetailcontent.setValueText(jsonObject.getString("activityContent"));
            final String content=jsonObject.getString("activityContent");
            final String name=jsonObject.getString("activityName");
            final TextView contentTv=referrerdetailcontent.getValueTv();
            // post delays the measurement until the view has been laid out, so getWidth returns
            // its real width rather than 0. For example, in a 300px view a 450px text is aligned
            // left, while a 120px text is aligned right.
            contentTv.post(new Runnable(){

                @Override
                public void run() {
                    TextPaint contentPaint=contentTv.getPaint();
                    float contentLen = contentPaint.measureText(content);
                    if (contentTv.getWidth()<contentLen){
                        contentTv.setGravity(Gravity.LEFT);
                    }else{
                        contentTv.setGravity(Gravity.RIGHT);
                    }
                }
            });
            // Same width check for the name row, measured against its own view.
            final TextView nameTv=referrerdetailname.getValueTv();
            nameTv.post(new Runnable(){

                @Override
                public void run() {
                    TextPaint contentPaint=nameTv.getPaint();
                    float contentLen = contentPaint.measureText(name);
                    if (nameTv.getWidth()<contentLen){
                        nameTv.setGravity(Gravity.LEFT);
                    }else{
                        nameTv.setGravity(Gravity.RIGHT);
                    }
                }
            });
        }else {
            // Non-200 replies only show the server's msg, and the rows keep their earlier values.
            MyUtil.showToast(mContext, json.getString("msg"), 0);

        }
    }
}
