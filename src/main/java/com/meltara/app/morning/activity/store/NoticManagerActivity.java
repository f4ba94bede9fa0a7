/*
 * Loads the recommended-store list when setEvent runs and, in httpOperation, turns the reply into
 * a count shown on the store row plus a flat list of entries. Each entry is a "type,name" string,
 * 0 for a city heading and 1 for a store under it, the format NoticStoreListActivity's adapter
 * parses. Tapping the store row opens that list screen with the entries, the title bar's right
 * action opens AddNoticeActivity, and the list row opens NoticeActivity.
 */
package com.meltara.app.morning.activity.store;

import android.os.Bundle;
import android.view.View;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.life.AddNoticeActivity;
import com.meltara.app.morning.activity.life.NoticeActivity;
import com.meltara.app.morning.view.ListViewItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告管理
 */
public class NoticManagerActivity extends BaseActivity {

    private ListViewItem noticManagerStore;

    /**
     * Flat rows in reply order, e.g. "0,CityA", "1,StoreA", "1,StoreB", "0,CityB", …; filled only
     * by httpOperation.
     */
    private ArrayList<String> stores;


    public NoticManagerActivity() {
        super(R.layout.activity_notic_manager);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("公告管理");
        mTitleBar.setRightText("添加");

        stores = new ArrayList<>();
    }

    @Override
    protected void initView() {
        noticManagerStore = (ListViewItem) findViewById(R.id.notic_manager_store);
    }

    @Override
    public void rightClick(View v) {
        gotoActivity(AddNoticeActivity.class, null);
    }

    @Override
    protected void setEvent() {
        postHttp(Config.URL_GET_RECOMMENDSTORELIST, 0, true);
    }

    @Override
    protected void setListener() {
        getView(R.id.notic_manager_list).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoActivity(NoticeActivity.class, null);
                    }
                });
        noticManagerStore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing while the list is empty, that is before a successful reply
                        // or when the reply held no cities.
                        if (stores.size() != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("stores", stores);
                            gotoActivity(NoticStoreListActivity.class, bundle);
                        }
                    }
                });
    }

    @Override
    protected void httpOperation(JSONObject jsonObject, int position, int mPost)
            throws JSONException {
        // Only result 200 fills the list; any other result just shows a count of zero.
        if (jsonObject.getInt("result") == 200) {
            ArrayList<String> storeNames = new ArrayList<>();
            JSONArray dataArray = jsonObject.getJSONArray("data");
            int size1 = dataArray.length();
            for (int i = 0; i < size1; i++) {
                JSONObject data = dataArray.getJSONObject(i);
                // A city heading goes in before that city's stores, so every store follows its own
                // heading.
                stores.add("0," + data.getString("city"));
                JSONArray storesName = data.getJSONArray("data");
                int size2 = storesName.length();
                for (int j = 0; j < size2; j++) {
                    JSONObject name = storesName.getJSONObject(j);
                    stores.add("1," + name.getString("name"));
                    // storeNames counts stores only, e.g. two cities with 3 and 1 stores give 6
                    // list entries but show "4家".
                    storeNames.add(name.getString("name"));
                }
            }
            noticManagerStore.setValueText(storeNames.size() + "家");
        } else {
            noticManagerStore.setValueText(0 + "家");
        }
    }
}
