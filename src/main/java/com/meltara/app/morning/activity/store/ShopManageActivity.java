/*
 * Menu screen with two rows. Each row opens another screen with no extras, and this screen loads
 * nothing itself, which is why setEvent is empty. Both rows share this activity as click listener,
 * and onClick tells them apart by view id.
 */
package com.meltara.app.morning.activity.store;

import android.view.View;

import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.view.ListViewItem;

/**
 * 门店管理: a menu to the store list (StoreListActivity) and announcement management (NoticManagerActivity).
 */
public class ShopManageActivity extends BaseActivity implements View.OnClickListener {

    private ListViewItem storeItem;
    private ListViewItem noticeItem;

    public ShopManageActivity() {
        super(R.layout.activity_shop_manage);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("门店管理");
    }

    @Override
    protected void initView() {
        storeItem = (ListViewItem) findViewById(R.id.shop_manage_store);
        noticeItem = (ListViewItem) findViewById(R.id.shop_manage_notice);
        storeItem.setTitleText("我的门店");
        noticeItem.setTitleText("公告管理");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        storeItem.setOnClickListener(this);
        noticeItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on a view with any other id does nothing.
        switch (v.getId()) {
            case R.id.shop_manage_store:
                gotoActivity(StoreListActivity.class, null);
                break;
            case R.id.shop_manage_notice:
                gotoActivity(NoticManagerActivity.class, null);
                break;
        }
    }
}
