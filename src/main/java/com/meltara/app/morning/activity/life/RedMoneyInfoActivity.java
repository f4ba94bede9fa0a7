/*
 * Lists the orders tied to one red packet, whose id arrives as the "id" intent extra, as a paged,
 * pull-to-refresh list. A header shows the receive and use counts passed in as intent extras, plus
 * a total taken from each successful response. One listener parses every page with Gson into the
 * adapter's own list, and that same list is read when an item is tapped. A tap opens
 * RedpacketOrderDetailActivity for that order's id.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.RedPacketInfoAdapter;
import com.meltara.app.morning.bean.RedPacketInfoData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class RedMoneyInfoActivity extends BaseActivity {
    private XListView listView;
    private RedPacketInfoAdapter adapter;
    /**
     * 1-based page; raised before a load-more request and rolled back when that page fails or is
     * empty.
     */
    private int page = 1;
    private View headerView;
    private TextView receiveNumTextView;//红包领取个数
    private TextView useNumTextView;//红包使用个数
    private TextView yinshouTextView;

    public RedMoneyInfoActivity() {
        super(R.layout.activity_red_money_info);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listView);
        adapter = new RedPacketInfoAdapter(mContext);
        listView.setAdapter(adapter);
        listView.addHeaderView(R.layout.listview_nodata, "没有相关订单~", -1);
        //header
        headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_red_money_listview_header, null);
        receiveNumTextView = (TextView) headerView.findViewById(R.id.toufangTextView);
        useNumTextView = (TextView) headerView.findViewById(R.id.zhuanhuaTextView);
        yinshouTextView = (TextView) headerView.findViewById(R.id.yinshouTextView);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("红包详情");
    }

    @Override
    protected void setEvent() {
        sendHttp(true);
    }

    @Override
    protected void setListener() {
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
        // The tapped position indexes the adapter's list directly, and that entry's id is handed
        // to the detail screen under "id".
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("id",adapter.getList().get(position).getId());
                gotoActivity(RedpacketOrderDetailActivity.class,bundle);
            }
        });
    }

    /**
     * Handles every list response; the header is refreshed on each successful page, not only the
     * first.
     */
    HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
            RedPacketInfoData redPacketInfoData = new Gson().fromJson(json.toString(), RedPacketInfoData.class);
            if (redPacketInfoData.getResult() == 200) {
                // The two counts come from the launching intent, with 0 when an extra is missing,
                // not from the server.
                receiveNumTextView.setText("" + getIntent().getIntExtra("receiveNum", 0));
                useNumTextView.setText("" + getIntent().getIntExtra("useNum", 0));
                yinshouTextView.setText(redPacketInfoData.getTotal());
                int size = redPacketInfoData.getData().size();
                // Page 1 replaces the adapter's contents, and later pages are appended to them.
                if (page == 1) {
                    adapter.getList().clear();
                }
                adapter.getList().addAll(redPacketInfoData.getData());
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(true);
                // An empty later page undoes the increment: page 4 returning nothing sets page
                // back to 3.
                if (page > 1) {
                    if (size == 0) {
                        page--;
                    }
                }
            } else {
                // A non-200 result undoes any load-more increment before the server's msg is
                // shown.
                if (page > 1) {
                    page--;
                }
                MyUtil.showToast(mContext, json.getString("msg"), 1);
            }
            stopRefresh();
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {
            stopRefresh();
            if (page > 1) {
                page--;
            }
        }
    };

    /**
     * Sends the current page together with the packet id from the intent; the id defaults to 0
     * when the extra is absent.
     */
    private void sendHttp(boolean isProgress) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_GETREDPACKET_ORDERLIST, TAG);
        httpUtil.add("page", page + "");
        httpUtil.add("id", getIntent().getIntExtra("id", 0) + "");
        httpUtil.send(listener, isProgress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 5) {
            sendHttp(true);
        }
    }

    /**
     * Besides stopping both indicators, this updates the no-data view from the adapter's list
     * size, for success and error alike.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setNoDataVisibility(adapter.getList().size() > 0 ? false : true);
    }
}
