/*
 * Contract for submitting a store's details to a URL and reporting the reply through a listener.
 */
package com.meltara.app.morning.activity.store.model;

import android.content.Context;

import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.http.HttpInterface;

public interface IAddStoreModel {
    void addStore(StoreBean storeBean, String httpUrl, Context context, HttpInterface.HttpUtilListener listener);
}
