/*
 * Shows the life-circle stores grouped by city and saves the tapped store's name and id to
 * preferences before returning RESULT_OK. The server response is flattened into one list where
 * each city adds a type-0 row with an empty id, followed by its stores as type-1 rows. The store
 * whose id matches the saved "storeCodeSelectId" is marked through adapter.mPosition.
 */
package com.meltara.app.morning.activity.life;

import android.view.View;
import android.widget.AdapterView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.user.StoreCodeActivity;
import com.meltara.app.morning.adapter.StoreAdapter;
import com.meltara.app.morning.bean.Store;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeStoreCodeSelect extends BaseActivity {

    private XListView listView;
    private StoreAdapter adapter;
    private List<Store> lists=new ArrayList<Store>();

    public LifeStoreCodeSelect() {
        // No layout resource is passed; the list view is made in code and added with
        // addViewInBase.
        super(null);
    }

    @Override
    protected void init() {
        listView = new XListView(this);
        listView.setDividerHeight(0);
        addViewInBase(listView);
        mTitleBar.setTitleText("选择门店");
    }

    @Override
    protected void initView() {
        adapter = new StoreAdapter(mContext, lists, R.layout.life_stores_lv_item);
        listView.setAdapter(adapter);
        // Load-more is turned off after a 500 ms delay instead of right away.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setPullLoadEnable(false);
            }
        }, 500);
        postHttp(Config.URL_GET_LIFE_CIRCLE_STORES, 0, true);
    }

    @Override
    protected void setEvent() {
    }

    @Override
    protected void setListener() {
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type-1 rows, the stores, react; city header rows are ignored.
                if (adapter.getItemViewType(position) == 1) {
                    adapter.mPosition = position;
                    SPUtils.put(mContext, "storeCodeSelectName", lists.get(position).name);
                    adapter.notifyDataSetChanged();
                    // Opens StoreCodeActivity only if no store id was saved before. This check
                    // must come before the id is saved below, or it would never be true.
                    if(SPUtils.get(mContext, "storeCodeSelectId","").equals("")){
                        gotoActivity(StoreCodeActivity.class, null);
                    }
                    SPUtils.put(mContext, "storeCodeSelectId", lists.get(position).id);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void addHttpParams(HttpUtil hu, int requestCode) {
        // The store list is requested with type "3" and may be served from cache.
        hu.add("type", "3");
        hu.setShouldCache();
    }

    @Override
    protected void httpOperation(JSONObject jb, int requestCode, int position) throws JSONException {
        if (jb.getInt("result") == 200) {
            lists.clear();
            JSONArray mainArray = jb.getJSONArray("data");
            int L = mainArray.length();
            for (int i = 0; i < L; i++) {
                JSONObject mainObject = mainArray.getJSONObject(i);
                JSONArray sendArray = mainObject.getJSONArray("data");
                int L2 = sendArray.length();
                // City header row, type 0, placed before that city's stores.
                lists.add(new Store("", mainObject.getString("city"), 0));
                for (int j = 0; j < L2; j++) {
                    JSONObject secondObject = sendArray.getJSONObject(j);
                    Store bean = new Store(secondObject.getString("id"), secondObject.getString("name"), 1);
                    if(secondObject.getString("id").equals(SPUtils.get(mContext, "storeCodeSelectId", "-1"))){
                        // The list size is taken before the add, so it is the index this store
                        // will get. For example, with one city of two stores, indexes are 0 for
                        // the city, 1 and 2 for the stores, and a match on the second store gives
                        // 2.
                        adapter.mPosition=lists.size();
                    }
                    lists.add(bean);
                }
            }
            adapter.onDateChange(lists);
        } else {
            MyUtil.showToast(mContext, jb.getString("msg"), 0);
        }
    }
}
