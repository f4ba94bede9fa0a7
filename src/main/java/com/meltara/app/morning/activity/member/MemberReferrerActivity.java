/*
 * Collects a referrer activity's name, its minimum first recharge and its reward amount, and
 * checks that each is filled in and each amount is at least one. It then posts them with
 * activityType "4". The screen closes only when the server replies 200.
 */
package com.meltara.app.morning.activity.member;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.LeftRightItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

public class MemberReferrerActivity extends BaseActivity {
    private Button referreractivitysubmit;
    private EditText rewardmoeny;
    private EditText firstlimitmoeny;
    private LeftRightItem referreractivityname;

    public MemberReferrerActivity() {
        super(R.layout.activity_member_referrer);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("推荐人");
    }

    @Override
    protected void initView() {
        referreractivitysubmit = (Button) findViewById(R.id.referrer_activity_submit);
        rewardmoeny=(EditText)findViewById(R.id.reward_moeny);
        firstlimitmoeny=(EditText)findViewById(R.id.first_limit_moeny);
        referreractivityname=(LeftRightItem)findViewById(R.id.referrer_activity_name);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
referreractivitysubmit.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Runs the checks in order: name first, then both amounts. Each empty-field check carries
        // its own message.
        if (!isTvEmpty(referreractivityname.getValueTv(), "活动名称不能为空")) {
            if (!isTvEmpty(firstlimitmoeny, "奖励首单充值最低金额不能为空") &&
                    !isTvEmpty(rewardmoeny, "推荐人与被推荐人奖励不能为空")) {
                // Each amount is parsed as a whole number and must be at least 1. "0" is rejected,
                // and text that is not an integer makes the BigInteger constructor throw
                // NumberFormatException.
                if (new BigInteger(getViewText(firstlimitmoeny)).compareTo(BigInteger.ONE)<0) {
                    MyUtil.showToast(mContext, "奖励首单充值最低金额至少一元", 0);
                }else if (new BigInteger(getViewText(rewardmoeny)).compareTo(BigInteger.ONE)<0) {
                    MyUtil.showToast(mContext, "推荐人与被推荐人奖励至少一元", 0);
                }
                else{
                    postHttp(Config.URL_ADD_ACTIVITY, 1, true);

                }

            }

        }
    }
});
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int postTag) {
        // The parameters are read again from the same views that the click handler checked.
        httpUtil.add("activityName",referreractivityname.getValueText());
        httpUtil.add("rechargeMin",getViewText(firstlimitmoeny));
        httpUtil.add("recommendMoney", getViewText(rewardmoeny));
        httpUtil.add("activityType", "4");

    }

    @Override
    protected void httpOperation(JSONObject json, int postTag, int requestId) throws JSONException {
        // The server's msg is shown for every reply. Only result 200 closes the screen.
        MyUtil.showToast(mContext, json.getString("msg"), 0);
        if (json.getInt("result") == 200) {
          finish();

        }

        }
}
