/*
 * A form that creates an "activate and send" member activity from a name, a whole-number amount
 * and a set of stores. The stores row opens LifeSelectShopCompassActivity for a result, passing
 * any earlier selection. The returned comma-separated selection is kept in stores, and its count
 * is shown on the row. Submit checks the name, the amount and the stores in that order, rejects
 * amounts below one, and posts to Config.URL_ADD_ACTIVITY with activityType "3". The server
 * message is toasted, and only result 200 closes the screen.
 */
package com.meltara.app.morning.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

public class MemberActivateSendActivity extends BaseActivity {
    private Button activateactivitysubmit;
    private ListViewItem activatedetailstores;
    private LeftRightItem activateactivitycontent,activateactivityname;
    /**
     * This stays null until the picker returns. It holds the picker's comma-separated "selected"
     * extra and is both sent as "stores" and handed back to the picker.
     */
    private String stores=null;

    public MemberActivateSendActivity(){
        super(R.layout.activity_member_activate_send);
    }


    @Override
    protected void init() {
        mTitleBar.setTitleText("激活送");
    }

    @Override
    protected void initView() {
        activateactivitysubmit= (Button) findViewById(R.id.activate_activity_submit);
        activatedetailstores= (ListViewItem) findViewById(R.id.activate_detail_stores);
        activateactivitycontent= (LeftRightItem) findViewById(R.id.activate_activity_content);
        activateactivityname= (LeftRightItem) findViewById(R.id.activate_activity_name);
    }

    @Override
    protected void setEvent() {
        // The amount field takes numbers, which matches the whole-number BigInteger check done at
        // submit.
        activateactivitycontent.setValueInputTypeNumber(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void setListener() {
        activatedetailstores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHasRecord", false);
                if(stores!=null)
                {bundle.putString("selected", stores);}
                bundle.putString("type", "3");
                gotoActivityForResult(LifeSelectShopCompassActivity.class, bundle, 10);
            }
        });
        activateactivitysubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isTvEmpty(activateactivityname.getValueTv(),"活动名称不能为空")){
                    if(!isTvEmpty(activateactivitycontent.getValueTv(),"激活赠送金额不能为空")){
                        if(!isTvEmpty(activatedetailstores.getValueTv(), "门店不能为空")){
                            // BigInteger compares digit strings of any length; "0" or "00" is
                            // below ONE and gets the toast, while "5" goes on to the request.
                            if(new BigInteger(activateactivitycontent.getValueText()).compareTo(BigInteger.ONE)<0)
                            {
                                MyUtil.showToast(mContext,"激活赠送金额至少一元", Toast.LENGTH_SHORT);
                            }
                            else  postHttp(Config.URL_ADD_ACTIVITY, 1, true);
                        }
                    }
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, and 10 is the only one this screen starts.
        if (resultCode == RESULT_OK && data.getExtras() != null) {
            stores = data.getStringExtra("selected");
            // The count is the number of comma-separated parts, so "12,15,20" shows "3家".
            String[] allstores=stores.split(",");
            activatedetailstores.setValueText(allstores.length+"家");
        }
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        httpUtil.add("stores", stores);
        httpUtil.add("presentMoney", activateactivitycontent.getValueText());
        // The type is fixed at "3", the same value the store picker is given.
        httpUtil.add("activityType", "3");
        httpUtil.add("activityName", activateactivityname.getValueText());
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        // The message is shown for any result, but only 200 finishes, so after a failure the form
        // keeps its input.
        MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_SHORT);
        if (json.getInt("result") == 200) {
            finish();
        }
    }
}
