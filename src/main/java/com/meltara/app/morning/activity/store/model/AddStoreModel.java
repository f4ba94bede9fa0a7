/*
 * Turns a StoreBean into a form request with one parameter per field, sends it to the given URL
 * and hands the reply to the caller's listener. ID, licence, store and contact fields map to the
 * server's parameter names, and coordinates are sent as decimal strings. Area, city and province
 * each send only the text before their first comma.
 */
package com.meltara.app.morning.activity.store.model;

import android.content.Context;

import com.meltara.app.morning.bean.StoreBean;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;

public class AddStoreModel implements IAddStoreModel {
    @Override
    public void addStore(StoreBean storeBean, String httpUrl, Context context, HttpInterface.HttpUtilListener listener) {
        // The same URL is passed as both the address and the second HttpUtil argument.
        HttpUtil http = new HttpUtil(context, httpUrl, httpUrl);
        //身份证信息
        http.add("IDPhoto", storeBean.IDPhoto);
        http.add("IDEnd", storeBean.IDEnd);
        http.add("IDBegin", storeBean.IDBegin);
        //营业执照
        http.add("licensePhoto", storeBean.licensePhoto);
        http.add("licenseEnd", storeBean.licenseEnd);
        http.add("licenseBegin", storeBean.licenseBegin);
        //店铺信息
        http.add("store_brief", storeBean.storeBrief);
        http.add("recommend", storeBean.recommend);
        http.add("service_more", storeBean.serviceMore);
        http.add("service", storeBean.service);
        http.add("start_time", storeBean.startTime);
        http.add("end_time", storeBean.endTime);
        http.add("store_image", storeBean.image);
        http.add("categoryid", storeBean.categoryId);
        http.add("store_logo", storeBean.logo);
        http.add("store_area", storeBean.storeArea);
        // Double.toString renders the coordinates, so 31.2 is sent as "31.2".
        http.add("store_lat", Double.toString(storeBean.storeLat));
        http.add("store_lng", Double.toString(storeBean.storeLng));
        http.add("address", storeBean.address);
        // split(",")[0] keeps only the leading part, so "a,b" sends "a"; a value without a comma
        // is sent whole.
        http.add("county", storeBean.area.split(",")[0]);
        http.add("city", storeBean.city.split(",")[0]);
        http.add("province", storeBean.province.split(",")[0]);

        //店铺资料
        http.add("avg_price", storeBean.averageSpend);
        http.add("tel", storeBean.tel);
        http.add("brand_name", storeBean.brandName);
        http.add("store_name", storeBean.storeName);

        // The request is sent only after every parameter has been added, and the listener receives
        // the server's reply.
        http.send(listener);
    }
}
