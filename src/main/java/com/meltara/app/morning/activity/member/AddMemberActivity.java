/*
 * Offers four kinds of member activity as menu rows, each opening its own setup screen. initView
 * binds the rows from the layout, and setListener registers this activity as their click listener,
 * so initView must run first. onClick routes by view id.
 */
package com.meltara.app.morning.activity.member;

import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.ListViewItem;

public class AddMemberActivity extends BaseActivity implements View.OnClickListener {
    private ListViewItem addReferrer,addActivateSend,addConsumeBack,addRechargeSend;
    public AddMemberActivity(){
        super(R.layout.activity_add_member);
    }
    @Override
    protected void init() {
        mTitleBar.setTitleText("添加活动");
    }

    @Override
    protected void initView() {
        addReferrer= (ListViewItem) findViewById(R.id.add_referrer);
        addActivateSend= (ListViewItem) findViewById(R.id.add_activate_send);
        addConsumeBack= (ListViewItem) findViewById(R.id.add_consume_back);
        addRechargeSend= (ListViewItem) findViewById(R.id.add_recharge_send);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        addReferrer.setOnClickListener(this);
        addRechargeSend.setOnClickListener(this);
        addConsumeBack.setOnClickListener(this);
        addActivateSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row starts its screen with a null bundle; a click from any id not listed does
        // nothing.
        switch (v.getId()){
            case R.id.add_recharge_send:
               gotoActivity(MemberRechargeActivity.class,null);
                break;
            case R.id.add_consume_back:
              gotoActivity(MemberConsumeTypeActivity.class,null);
                break;
            case R.id.add_activate_send:
              gotoActivity(MemberActivateSendActivity.class,null);
                break;
            case R.id.add_referrer:
              gotoActivity(MemberReferrerActivity.class,null);
                break;
        }
    }
}
