/*
 * Shows the member's past services as a paged list with pull-to-refresh and load-more. The
 * BaseActivity hooks build the list and adapter, then setEvent requests page 1. Each list listener
 * sets page before calling sendHttp, and Operation or ErrOperation then adjusts page to match what
 * actually came back. The same list feeds the adapter and supplies the entry that an item click
 * forwards to HistoryInfoServiceActivity.
 */
package com.meltara.app.morning.activity.service;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.HistoryServiceAdapter;
import com.meltara.app.morning.bean.HistoryServiceData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 思路：网络异步加载服务列表
 */
public class HistoryServiceActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    private XListView listView;
    private HistoryServiceAdapter adapter;
    private List<HistoryServiceData.DataBean> list;
    /**
     * 1-based page number sent with each request. Refresh resets it to 1 and load-more raises it
     * before the request. A failed or empty load-more lowers it again.
     */
    private int page = 1;
    private String id;

    public HistoryServiceActivity() {
        super(R.layout.activity_service_history);
    }

    @Override
    protected void init() {
        id = getIntent().getStringExtra("id");
        listView = findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        listView.addHeaderView("您还没有历史服务~");

        list = new ArrayList<>();
        // Operation later clears and refills this list in place and calls notifyDataSetChanged, so
        // the adapter is built only once.
        adapter = new HistoryServiceAdapter(mContext, list);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("历史服务");
        listView.setAdapter(adapter);
    }

    @Override
    protected void setEvent() {
        // The first load shows the progress indicator. Later refresh and load-more requests pass
        // false.
        sendHttp(true);
    }


    public void sendHttp(boolean showProgress) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_HISTORY_SERVICE, "URL_MEMBER_HISTORY_SERVICE");
        httpUtil.add("page", "" + page);
        httpUtil.send(this, showProgress);
    }

    @Override
    protected void setListener() {
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                page=1;
                sendHttp(false);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so that sendHttp asks for the next page. Operation and
                // ErrOperation undo this when nothing new arrives.
                page++;
                sendHttp(false);
            }
        });

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", (Parcelable) list.get(position));
                gotoActivity(HistoryInfoServiceActivity.class, bundle);
            }
        });
    }

    @Override
    public void Operation(JSONObject jsonObject, int action, int type) throws JSONException {
        HistoryServiceData historicalData = new Gson().fromJson(jsonObject.toString(), HistoryServiceData.class);
        // A result of 200 means success. Any other result is handled as an error, and the
        // response's msg text is shown as a toast.
        if (historicalData.getResult()==200) {
            List<HistoryServiceData.DataBean> dataList = historicalData.getData();

            int listLength = dataList.size();
            // Page 1 replaces the list and later pages append to it. For example, with 20 entries
            // held, page 3 returning 10 items leaves 30 entries.
            if (page == 1)
                list.clear();
            list.addAll(dataList);
            adapter.notifyDataSetChanged();

            listView.setPullLoadEnable(true);
            // An empty later page means there is nothing more, so page steps back. The next
            // load-more then asks for the same page again instead of skipping ahead.
            if (page > 1 && listLength == 0) {
                page--;
            }
        } else {
            if (page > 1)
                page--;
            MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
        }
        // Reached from both branches, so the pull and load-more indicators are stopped whatever
        // the result code.
        stopRefresh();
    }

    @Override
    public void ErrOperation(VolleyError error, int action, int type) {
        // On a network failure the indicators stop and a pending load-more increment is rolled
        // back. Page 1 is never lowered.
        stopRefresh();
        if (page > 1)
            page--;
    }


    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The no-data view follows the adapter's current list size, so after a failed refresh it
        // reflects whatever entries are still held.
        listView.setNoDataVisibility(adapter.getList().size()==0);
    }
}
