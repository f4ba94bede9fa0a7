/*
 * Category picker built on the shared select screen. It sends the caller's "id" extra with each
 * request and turns each returned item into a SelectBean, using its id as the code and its
 * category as the name.
 */
package com.meltara.app.morning.activity.store.select;

import com.meltara.app.morning.bean.SelectBean;
import com.meltara.app.morning.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCategoryActivity extends SelectStoreInformationActivity {

    @Override
    void praseJson(JSONArray array, int length) throws JSONException {
        for (int i = 0; i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            SelectBean select = new SelectBean();
            // The entry whose id equals the caller's "select" extra is pre-marked; ids are
            // compared as strings.
            if (getIntent().getExtras().getString("select").equals(json.getString("id")))
                select.select = true;

            select.code = json.getString("id");
            select.name = json.getString("category");
            lists.add(select);
        }
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        // super adds the page and search keys before the id is appended.
        super.addHttpParams(httpUtil, key);
        httpUtil.add("id", getIntent().getExtras().getString("id"));
    }
}
