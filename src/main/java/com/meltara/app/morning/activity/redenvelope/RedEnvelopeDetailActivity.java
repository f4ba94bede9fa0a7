/*
 * Red envelope detail screen; init only sets the title, and no data is bound and no listeners are
 * added.
 */
package com.meltara.app.morning.activity.redenvelope;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;

public class RedEnvelopeDetailActivity extends BaseActivity {
    public RedEnvelopeDetailActivity() {
        super(R.layout.activity_red_envelope_detail);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("红包详情");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }
}
