/*
 * Menu screen with two entries, one opening PushActivity and one opening HomeRedMoneyActivity. It
 * loads nothing itself, which is why setEvent is empty.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.SimpleMenuItem;

public class LaKeShenQiActivity extends BaseActivity implements View.OnClickListener {

    private SimpleMenuItem pushSimpleMenuItem;
    private SimpleMenuItem redMoneySimpleMenuItem;

    public LaKeShenQiActivity() {
        super(R.layout.activity_la_ke_shen_qi);
    }

    @Override
    protected void init() {
        pushSimpleMenuItem = (SimpleMenuItem) findViewById(R.id.pushSimpleMenuItem);
        redMoneySimpleMenuItem = (SimpleMenuItem) findViewById(R.id.redMoneySimpleMenuItem);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("拉客神器");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        // Both items share this activity's onClick, which tells them apart by view id.
        pushSimpleMenuItem.setOnClickListener(this);
        redMoneySimpleMenuItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pushSimpleMenuItem:
                // Plain intents with no extras, so each target screen fetches its own data.
                startActivity(new Intent(mContext,PushActivity.class));
                break;
            case R.id.redMoneySimpleMenuItem:
                startActivity(new Intent(mContext,HomeRedMoneyActivity.class));
                break;
        }
    }
}
