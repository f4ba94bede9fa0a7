/*
 * Abstract base that binds the select-list layout and leaves init, initView, setEvent and
 * setListener empty for subclasses to override.
 */
package com.meltara.app.morning.activity.store;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;

public abstract class StoreInformationSelectActivity extends BaseActivity {

    public StoreInformationSelectActivity() {
        super(R.layout.activity_select_list);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {

    }
}
