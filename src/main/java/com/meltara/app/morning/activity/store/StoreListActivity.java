/*
 * Shows the user's stores in a pull-to-refresh list that is built in code, since the constructor
 * passes no layout. setEvent loads page 1, pull-down reloads page 1, and load-more requests the
 * next page; Operation replaces the list for page 1 and appends later pages. The page counter is
 * raised before a load-more request and lowered again when that page fails or comes back empty.
 * Tapping a row opens its detail screen for result, and on return only the online flag is copied
 * into the tapped row.
 */
package com.meltara.app.morning.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.StoreListAdapter;
import com.meltara.app.morning.bean.StoreListData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    private XListView listView;
    private List<StoreListData.DataEntity> list;
    private StoreListAdapter adapter;
    /**
     * Page sent with the next request; only load-more raises it.
     */
    private int page = 1;
    public static final int STORE_INFO = 33;
    /**
     * Row opened in the detail screen. onActivityResult writes the returned online flag into this
     * row, so it must still index the same store when the result arrives.
     */
    public int clickPosition=0;
    public StoreListActivity() {
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("我的门店");
        mTitleBar.setRightText("添加");
        listView = new XListView(mContext);
        listView.addHeaderView("暂无门店~");
        listView.setBackgroundColor(Color.WHITE);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addViewInBase(listView);
        list = new ArrayList<>();
        adapter = new StoreListAdapter(mContext, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        gotoActivity(AddStoreActivity.class, null);
    }

    @Override
    protected void initView() {}

    @Override
    protected void setEvent() {
        sendHttp(true);

    }

    @Override
    protected void setListener() {
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", list.get(position));
                gotoActivityForResult(StoreDetailActivity.class, bundle, STORE_INFO);
                clickPosition = position;
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                sendHttp(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                sendHttp(false);

            }
        });
    }

    private void sendHttp(boolean b) {
        HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_STORE_GET_STORE_LIST, TAG);
        mHttpUtil.add("page", Integer.toString(page));
        mHttpUtil.send(this, b);
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Both Operation and ErrOperation end here, so both indicators stop and the empty view
        // follows the list size.
        listView.setNoDataVisibility(list.size() <= 0);
    }

    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        StoreListData data = new Gson().fromJson(json.toString(), StoreListData.class);
        // 200 means success: page 1 replaces the list and later pages append. An empty later page
        // steps the counter back; for example, page 3 with 0 items sets it to 2, so the next
        // load-more asks for page 3 again.
        if (data.getResult() == 200) {
            int length = data.getData().size();
            if(page == 1){
                list.clear();
            }
            list.addAll(data.getData());
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
            if(page>1 && length==0 ){
                page--;
            }
        } else {
            // A failed later page is undone the same way, and the server's msg is shown.
            if(page>1){
                page--;
            }
            MyUtil.showToast(mContext,json.getString("msg"),Toast.LENGTH_LONG);
        }
        stopRefresh();
    }


    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {
        stopRefresh();
        // A network error undoes a load-more, while page 1 stays at 1.
        if(page >1){
            page--;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK && requestCode==STORE_INFO){
            StoreListData.DataEntity store = data.getExtras().getParcelable("data");
            // Only is_online is copied from the detail screen's result.
            list.get(clickPosition).setIs_online(store.isIs_online());
            adapter.notifyDataSetChanged();
        }
    }
}
