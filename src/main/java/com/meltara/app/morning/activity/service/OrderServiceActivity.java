/*
 * Lists the orders of one member service, filtered by a status tab and paged with refresh and
 * load-more. Each request sends the service id from the "id" extra, the current status code and
 * the page. Tapping a tab changes the status and restarts at page 1. Each successful reply updates
 * the four tab counts, replaces the list on page 1 or appends to it on later pages, and steps page
 * back when a later page is empty or fails.
 */
package com.meltara.app.morning.activity.service;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.OrderServiceAdapter;
import com.meltara.app.morning.adapter.OrderServiceTabAdapter;
import com.meltara.app.morning.bean.OrderServiceData;
import com.meltara.app.morning.bean.OrderServiceTabData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 思路：服务加载，网络请求加载到列表中显示
 *
 */
public class OrderServiceActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    private GridView gridView;
    private OrderServiceTabAdapter orderServiceTabAdapter;
    private List<OrderServiceTabData> tabList;
    private XListView listView;
    private OrderServiceAdapter adapter;
    private List<OrderServiceData.DataBean> list;
    private int page = 1;
    /**
     * Service id from the caller, sent unchanged with every request.
     */
    private String id;
    private String status = "3";// status 订单状态 1 已完成 2 已退款 0 等待到店 3 全部，默认是全部3

    public OrderServiceActivity() {
        super(R.layout.activity_service_order);
    }

    @Override
    protected void init() {
        id = getIntent().getStringExtra("id");

        listView = findViewById(R.id.listView);
        gridView = findViewById(R.id.gridView);

        listView.setDivider(new ColorDrawable(0xffdddddd));
        listView.setDividerHeight(1);
        list = new ArrayList<>();
        adapter = new OrderServiceAdapter(mContext, list);
    }

    @Override
    protected void initView() {
        initTab();
        listView.setAdapter(adapter);
        mTitleBar.setTitleText("服务订单");
    }

    private void initTab() {
        tabList = new ArrayList<>();
        // Tab positions are fixed by this order: 0 all, 1 waiting, 2 refunded, 3 completed.
        // setListener maps positions to status codes and Operation writes counts by the same
        // indices, so reordering here needs both changed. The first tab starts selected, which
        // matches the default status "3".
        tabList.add(new OrderServiceTabData(R.drawable.service_quanbu, R.drawable.service_quanbu_select, "全部订单", true));
        tabList.add(new OrderServiceTabData(R.drawable.service_dengdai, R.drawable.service_dengdai_select, "等待到店", false));
        tabList.add(new OrderServiceTabData(R.drawable.service_tuikuan, R.drawable.service_tuikuan_select, "已退款", false));
        tabList.add(new OrderServiceTabData(R.drawable.service_wancheng, R.drawable.service_wancheng_select, "已完成", false));

        orderServiceTabAdapter = new OrderServiceTabAdapter(mContext, tabList);
        gridView.setAdapter(orderServiceTabAdapter);
    }

    @Override
    protected void setEvent() {
        sendHttp(true);
    }

    public void sendHttp(boolean showProgress) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_ORDERLIST, "URL_MEMBER_ORDERLIST");
        httpUtil.add("id", id);
        httpUtil.add("status", status);
        httpUtil.add("page", "" + page);
        httpUtil.send(this, showProgress);
    }

    @Override
    protected void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to codes as 0→"3", 1→"0", 2→"2" and 3→"1". For example, tapping
                // the second tab, "等待到店", requests status 0.
                orderServiceTabAdapter.changeColor(position);
                if (position == 0) {
                    status = "3";
                }
                if (position == 1) {
                    status = "0";
                }
                if (position == 2) {
                    status = "2";
                }
                if (position == 3) {
                    status = "1";
                }
                // 切换状态后从第一页重新加载
                page = 1;
                // A tab change shows the progress indicator, unlike refresh and load-more.
                sendHttp(true);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                page=1;
                sendHttp(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                sendHttp(false);
            }
        });
    }

    @Override
    public void Operation(JSONObject jsonObject, int action, int type) throws JSONException {
        OrderServiceData data = new Gson().fromJson(jsonObject.toString(), OrderServiceData.class);
        if (data.getResult()==200) {
            List<OrderServiceData.DataBean> dataList = data.getData();

            // Counts are written on every successful reply, whatever the page or active tab, so
            // all four tab badges stay current.
            tabList.get(0).number = data.getTotal_count();
            tabList.get(1).number = data.getWait_count();
            tabList.get(2).number = data.getRefund_count();
            tabList.get(3).number = data.getComplete_count();
            orderServiceTabAdapter.notifyDataSetChanged();

            int listLength = dataList.size();
            // Page 1 replaces the list and later pages append. For example, 15 entries held plus
            // 15 from page 2 gives 30.
            if (page == 1)
                list.clear();
            list.addAll(dataList);
            adapter.notifyDataSetChanged();

            listView.setPullLoadEnable(true);
            // An empty later page means the end was reached. Stepping back keeps the next
            // load-more on the same page.
            if (page > 1 && listLength == 0) {
                page--;
            }
        } else {
            // A non-200 reply undoes a load-more increment and shows the server's msg text.
            if (page > 1)
                page--;
            MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
        }
        stopRefresh();
    }

    @Override
    public void ErrOperation(VolleyError error, int action, int type) {
        // On a network failure the indicators stop, and a pending load-more increment is rolled
        // back.
        stopRefresh();
        if (page > 1)
            page--;
    }

    private void stopRefresh() {
        // Both indicators are stopped, since any request could have started either one.
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
