/*
 * Shows a paged list of red-packet records under a header of three totals, loaded from
 * Config.URL_REDPACKET_GETLIST. The shared page counter drives every request: setEvent loads page
 * 1, pull-to-refresh resets it to 1, load-more increments it, and a RESULT_OK return from
 * AddRedEnvelopeActivity reloads from page 1. Every reply goes through the one listener. On page 1
 * it replaces the list, and on later pages it appends. When a later page fails or comes back empty
 * it rolls page back, so the next load-more asks for that page again. stopRefresh then closes both
 * spinners and sets the no-data state.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.redenvelope.AddRedEnvelopeActivity;
import com.meltara.app.morning.adapter.HomeRedMoneyAdapter;
import com.meltara.app.morning.bean.RedPacketData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRedMoneyActivity extends BaseActivity {

    private XListView listView;
    private HomeRedMoneyAdapter adapter;
    private ArrayList<RedPacketData.DataEntity> list;

    private TextView toufangTextView;
    private TextView zhuanhuaTextView;
    private TextView yinshouTextView;

    private View headerView;

    private int page = 1;

    public HomeRedMoneyActivity() {
        super(R.layout.activity_home_red_money);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new HomeRedMoneyAdapter(mContext, list);
        listView.setAdapter(adapter);
        // Adds a no-data header carrying this message, placed ahead of the summary header added
        // below.
        listView.addHeaderView(R.layout.listview_nodata, "您还没有首页红包~", -1);

        // The summary header holds the receive_num, use_num and revenue values from each
        // successful reply.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_red_money_listview_header, null);
        toufangTextView = (TextView) headerView.findViewById(R.id.toufangTextView);
        zhuanhuaTextView = (TextView) headerView.findViewById(R.id.zhuanhuaTextView);
        yinshouTextView = (TextView) headerView.findViewById(R.id.yinshouTextView);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("首页红包");
        mTitleBar.setRightText("添加");
    }

    @Override
    protected void setEvent() {
        // The first load passes true to HttpUtil.send, while refresh and load-more pass false.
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
                // page is advanced before the request is sent, and the listener undoes it if the
                // request fails or returns nothing. For example, on page 3 an empty reply moves
                // page from 3 to 4 and back to 3.
                page++;
                sendHttp(false);
            }
        });

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped record's id, num and useNum go to RedMoneyInfoActivity under the keys
                // id, receiveNum and useNum.
                bundle.putInt("id", list.get(position).getId());
                bundle.putInt("receiveNum", list.get(position).getNum());
                bundle.putInt("useNum", list.get(position).getUseNum());
                gotoActivity(RedMoneyInfoActivity.class, bundle);
            }
        });
    }

    private void sendHttp(boolean flag) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_REDPACKET_GETLIST, TAG);
        httpUtil.add("page", page + "");
        httpUtil.send(listener, flag);
    }

    @Override
    public void rightClick(View v) {
        // Request code 5 is the one onActivityResult checks to trigger a reload.
        gotoActivityForResult(AddRedEnvelopeActivity.class, null, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    // Restarting at page 1 makes the listener clear the old rows before adding the
                    // new reply.
                    page = 1;
                    sendHttp(true);
                    break;
            }
        }
    }

    HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
            // The whole reply is parsed with Gson, and result 200 marks success.
            RedPacketData data = new Gson().fromJson(json.toString(), RedPacketData.class);
            if (data.getResult() == 200) {
                toufangTextView.setText(data.getReceive_num());
                zhuanhuaTextView.setText(data.getUse_num());
                yinshouTextView.setText(data.getRevenue());

                int length = data.getData().size();

                if (page == 1) {
                    list.clear();
                }
                list.addAll(data.getData());
                adapter.notifyDataSetChanged();

                // Load-more is enabled again after every successful reply, even an empty one. An
                // empty later page only rolls page back.
                listView.setPullLoadEnable(true);
                if (page > 1 && length == 0) {
                    page--;
                }
            }else {
                // An error result rolls back any page above 1 and shows the server's msg field as
                // a toast.
                if (page > 1) {
                    page--;
                }
                MyUtil.showToast(mContext, json.getString("msg"), Toast.LENGTH_LONG);
            }
            stopRefresh();
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {
            // A network failure gets the same rollback as an error result, but shows no message.
            stopRefresh();
            if (page > 1) {
                page--;
            }
        }
    };

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // No-data visibility follows the list size after every reply, so a failed first load still
        // shows the empty state.
        listView.setNoDataVisibility(list.size()>0?false:true);
    }


}
