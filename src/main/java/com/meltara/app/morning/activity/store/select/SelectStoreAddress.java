/*
 * Region picker built on the shared select screen. Each returned item's code and name become a
 * SelectBean, and the request is narrowed by province or city code when the launching intent
 * supplies them.
 */
package com.meltara.app.morning.activity.store.select;

import android.os.Bundle;

import com.meltara.app.morning.bean.SelectBean;
import com.meltara.app.morning.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStoreAddress extends SelectStoreInformationActivity {
    @Override
    void praseJson(JSONArray array, int length) throws JSONException {
        for (int i = 0; i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            SelectBean select = new SelectBean();
            // Marks the entry whose code equals the caller's "select" extra.
            if (getIntent().getExtras().getString("select").equals(json.getString("code")))
                select.select = true;

            select.code = json.getString("code");
            select.name = json.getString("name");
            lists.add(select);
        }
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        super.addHttpParams(httpUtil, key);
        Bundle bundle = getIntent().getExtras();
        String p = bundle.getString("provinceCode");
        // Null and empty codes are both left out. A launch with neither code sends only page and
        // keys; with only a provinceCode, just that filter is added.
        if (p != null && !p.isEmpty()) {
            httpUtil.add("provinceCode", p);
        }
        String c = bundle.getString("cityCode");
        if (c != null && !c.isEmpty()) {
            httpUtil.add("cityCode", c);
        }

    }
}
