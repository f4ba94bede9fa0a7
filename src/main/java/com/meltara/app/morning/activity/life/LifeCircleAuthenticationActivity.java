/*
 * Lets the user choose personal or company authentication and opens FillinRealNameInfoActivity
 * with the starting intent's extras plus an authType. ButterKnife binds the views in init, and
 * initView writes the two hint texts into them.
 */
package com.meltara.app.morning.activity.life;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.realname.FillinRealNameInfoActivity;

public class LifeCircleAuthenticationActivity extends BaseActivity {
    @InjectView(R.id.person_auth)
    ImageView personAuth;
    @InjectView(R.id.company_auth)
    ImageView companyAuth;
    @InjectView(R.id.person_hint)
    TextView personHint;
    @InjectView(R.id.company_hint)
    TextView companyHint;

    public LifeCircleAuthenticationActivity() {
        super(R.layout.activity_lifecircle_authentication);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("未认证");
        // initView uses personHint and companyHint, so it relies on this injection having already
        // run.
        ButterKnife.inject(this);
    }

    @Override
    protected void initView() {
        // Html.fromHtml renders the font tags, so the account type and auth type show in green.
        personHint.setText(Html.fromHtml("若绑定 <font color='#0EAB27'>个人银行卡账户</font> ,请进行<font color='#0EAB27'>个人认证</font>"));
        companyHint.setText(Html.fromHtml("若绑定 <font color='#0EAB27'>企业银行卡账户</font> ,请进行<font color='#0EAB27'>企业认证</font>"));
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.person_auth, R.id.company_auth})
    public void onClick(View v) {
        // Reuses the starting intent's extras, which must be present. person_auth sets authType 1
        // and company_auth sets authType 2.
        Bundle b = getIntent().getExtras();
        switch (v.getId()){
            case R.id.person_auth:
                b.putInt("authType",1);
                break;
            case R.id.company_auth:
                b.putInt("authType",2);
                break;
        }
        gotoActivity(FillinRealNameInfoActivity.class, b);
    }
}
