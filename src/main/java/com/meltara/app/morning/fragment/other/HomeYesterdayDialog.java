/*
 * Shows a summary of yesterday's takings from a server JSON response, picking one of two layouts
 * by its "type" field: 1 gives total income with a nearby-store hint, 2 splits income into wechat
 * and member parts. Both layouts have a button that opens MemberManager and then closes the
 * dialog, plus a cancel button. Each show records today's date for the current username in a JSON
 * map kept in shared preferences under "homeDialog".
 */
package com.meltara.app.morning.fragment.other;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.member.MemberManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeYesterdayDialog extends Dialog {

    /**
     * The layout is built during construction, so a response without "type" or any field the
     * chosen layout reads makes the constructor throw JSONException.
     */
    public HomeYesterdayDialog(Context context,JSONObject response) throws JSONException {
        super(context);
        intDialog(context,response);
    }


    public HomeYesterdayDialog(Context context, int themeResId,JSONObject response) throws JSONException {
        super(context, themeResId);
        intDialog(context,response);
    }

    /**
     * A type other than 1 or 2 sets no content view, leaving the dialog without any layout.
     */
    private void intDialog(Context context, JSONObject response) throws JSONException {
        int type = response.getInt("type");
        if(type == 1){
            dealWithNotContianMember(response);
        }else if(type == 2){
            dealWithContianMember(response);
        }
    }

    /**
     * 包含会员 的布局
     * @param response
     * @throws JSONException
     */
    private void dealWithContianMember(JSONObject response) throws JSONException {
        setContentView(R.layout.home_dialog_contain_member);
        ImageView homedialogmemberbt = (ImageView) findViewById(R.id.home_dialog_member_bt);
        TextView homedialogtotalincome = (TextView) findViewById(R.id.home_dialog_total_income);
        TextView homedialogwechatincome = (TextView) findViewById(R.id.home_dialog_wechat_income);
        TextView homedialogmemberincome = (TextView) findViewById(R.id.home_dialog_member_income);
        TextView homedialoglevel = (TextView) findViewById(R.id.home_dialog_level);

        // Amounts are read with getString, so numeric JSON values are turned into text before
        // formatting; a missing key throws.
        homedialogtotalincome.setText(MyUtil.getTwoPointNumber(response.getString("yesterdayIncome")));
        homedialogwechatincome.setText(MyUtil.getTwoPointNumber(response.getString("yesterdayWechatIncome")));
        homedialogmemberincome.setText(MyUtil.getTwoPointNumber(response.getString("yesterdayMemberIncome")));
        // The rank string is put into the HTML as is, and Html.fromHtml renders the font tag so
        // only the rank is coloured.
        homedialoglevel.setText(Html.fromHtml("超越了<font color='#E64B27'>"+response.getString("yesterdayRank")+"</font>的商户"));

        //点击模拟会员
        homedialogmemberbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the dialog's own context, and the dialog is
                // dismissed straight after so it does not stay over the new screen.
                getContext().startActivity(new Intent(getContext(),MemberManager.class));
                dismiss();
            }
        });

        //取消对话框
        findViewById(R.id.home_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * 不包含会员的布局
     * @param response
     * @throws JSONException
     */
    private void dealWithNotContianMember(JSONObject response) throws JSONException {
        setContentView(R.layout.home_dialog_not_contain_member);
        TextView homedialogrecommedhint = (TextView) findViewById(R.id.home_dialog_recommed_hint);
        ImageView homedialognotcontainmemberbt = (ImageView) findViewById(R.id.home_dialog_not_contain_member_bt);
        TextView totalincomelevel = (TextView) findViewById(R.id.total_income_level);
        TextView homedialogtotalincome = (TextView) findViewById(R.id.home_dialog_total_income);

        // This uses the same rank text as the member layout, but in a different view id.
        totalincomelevel.setText(Html.fromHtml("超越了<font color='#E64B27'>"+response.getString("yesterdayRank")+"</font>的商户"));
        // getString throws when a key is absent, so both store keys must exist even if empty; the
        // hint is replaced only when both are non-empty, otherwise the layout's default text
        // stays.
        if(!TextUtils.isEmpty(response.getString("merchantStore")) && !TextUtils.isEmpty(response.getString("recommedStore"))){
            homedialogrecommedhint.setText("距离你家"+response.getString("merchantStore")+"门店最近的"+response.getString("recommedStore")+"门店已经玩转会员系统.捆绑了许多许多的会员");
        }
        homedialogtotalincome.setText(MyUtil.getTwoPointNumber(response.getString("yesterdayIncome")));

        homedialognotcontainmemberbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),MemberManager.class));
                dismiss();
            }
        });

        //取消对话框
        findViewById(R.id.home_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The dialog is displayed before the preference is written, so a failure in the
        // bookkeeping below does not stop it showing.
        super.show();
        String homeDialog = SPUtils.get(getContext(), "homeDialog", "").toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sdf.format(System.currentTimeMillis());
        String username = SPUtils.get(getContext(), "username", "").toString();
        try {
            JSONObject jsonObject;
            // An empty stored value means no record yet; a stored value that is not valid JSON
            // throws, is caught below, and leaves the preference unchanged.
            if(!homeDialog.equals("")){
                jsonObject = new JSONObject(homeDialog);
            }else{
                jsonObject = new JSONObject();
            }
            //以用户的名字来接收当前时间
            jsonObject.put(username,nowTime);
            SPUtils.put(getContext(),"homeDialog",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
