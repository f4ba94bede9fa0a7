/*
 * Store-logo variant of BusinessLicenseActivity; only the title differs.
 */
package com.meltara.app.morning.activity.store;

/**
 * 设置门店logo
 */
public class ShopLogoActivity extends BusinessLicenseActivity {

    @Override
    protected void initView() {
        super.initView();
        mTitleBar.setTitleText("门店logo");
    }
}
