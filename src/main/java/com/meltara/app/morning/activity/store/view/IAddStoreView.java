/*
 * Declares what a view must expose to add a store: a Context, the StoreBean to submit and a
 * callback for success.
 */
package com.meltara.app.morning.activity.store.view;

import android.content.Context;

import com.meltara.app.morning.bean.StoreBean;

public interface IAddStoreView {
    public Context getContext();

    public StoreBean getStoreBean();

    public void addStoreSuccess();
}
