/*
 * Shows the user's push history as a paged, pull-to-refresh list, with a header of summary counts
 * above it. Each call to sendHttp fires two requests: the page request for the list, answered by
 * this activity's own Operation and ErrOperation, and a summary request answered by the listener
 * field, which fills the header text views. The shared page counter goes up before a load-more
 * request and is rolled back when that page fails or comes back empty. Returning from
 * AddPushActivity with RESULT_OK reloads from page 1.
 */
package com.meltara.app.morning.activity.life;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.PushAdapter;
import com.meltara.app.morning.bean.PushJsonData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends BaseActivity implements HttpInterface.HttpUtilListener {
    private XListView listView;
    private ArrayList<PushJsonData.DataEntity> list;
    private PushAdapter adapter;
    /**
     * 1-based page sent with the list request; onRefresh resets it, onLoadMore raises it before
     * sending, and the response handlers may lower it again.
     */
    private int page = 1;
    private View headerView;
    private TextView jieshengTextView;
    private TextView liulanTextView;
    private TextView tuisongTextView;

    public PushActivity() {
        super(R.layout.activity_push);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new PushAdapter(mContext, list);
        listView.setAdapter(adapter);
        listView.addHeaderView(R.layout.listview_nodata, "您还没有推送历史~", -1);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("推送历史");
        mTitleBar.setRightText("添加");
        //header
        headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_push_listview_header, null);
        jieshengTextView = (TextView) headerView.findViewById(R.id.jieshengTextView);
        liulanTextView = (TextView) headerView.findViewById(R.id.liulanTextView);
        tuisongTextView = (TextView) headerView.findViewById(R.id.tuisongTextView);

        listView.addHeaderView(headerView);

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
                // A refresh always restarts at page 1, so Operation clears the list instead of
                // appending.
                page = 1;
                sendHttp(false);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request is sent; Operation or ErrOperation undoes this if the
                // page turns out empty or fails.
                page++;
                sendHttp(false);
            }
        });
    }

    /**
     * isProgress is passed only to the list request; the summary request always goes without it
     * and uses a tag distinct from the list request's.
     */
    private void sendHttp(boolean isProgress) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MESSAGE_LIST, TAG);
        httpUtil.add("page", page + "");
        httpUtil.send(this, isProgress);
        HttpUtil http = new HttpUtil(mContext, Config.URL_MESSAGE_INFO, TAG + "1");
        http.send(listener, false);
    }

    /**
     * Handles the summary request, filling the three header counts only when result is 200; a
     * failed or non-200 response leaves the previous values.
     */
    HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
            if (json.getInt("result") == 200) {
                jieshengTextView.setText(json.getString("saveMoney"));
                liulanTextView.setText(json.getString("browseCount"));
                tuisongTextView.setText(json.getString("pushConunt"));
            }
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {

        }
    };

    @Override
    public void rightClick(View v) {
        // Request code 5 is the one onActivityResult checks.
        gotoActivityForResult(AddPushActivity.class, null, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 matches the one passed in rightClick. After a successful add, the list
        // reloads from page 1.
        if (resultCode == RESULT_OK && requestCode == 5) {
            page = 1;
            sendHttp(true);
        }
    }

    /**
     * Parses the list response with Gson; on result 200 a first page replaces the list and later
     * pages are appended.
     */
    @Override
    public void Operation(JSONObject json, int key, int posTag) throws JSONException {
        Gson gson = new Gson();
        PushJsonData pushJsonData = gson.fromJson(json.toString(), PushJsonData.class);
        if (pushJsonData.getResult() == 200) {
            int size = pushJsonData.getData().size();
            if (page == 1) {
                list.clear();
            }
            for (PushJsonData.DataEntity entity : pushJsonData.getData()) {
                list.add(entity);
            }
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
            listView.setNoDataVisibility(list.size() > 0 ? false : true);
            // The header is dropped and added back only when the list has entries, so the summary
            // counts are hidden while there is no history.
            listView.removeHeaderView(headerView);
            if (list.size() > 0) {
                listView.addHeaderView(headerView);
            }
            // An empty later page means the end was passed: with page 3 returning 0 items, page
            // goes back to 2, so the next load-more asks for page 3 again.
            if (page > 1) {
                if (size == 0) {
                    page--;
                }
                listView.setShieldScroll(false);
            }
        } else {
            // A non-200 result shows the server message and undoes the load-more increment; a
            // page-1 failure keeps page at 1.
            MyUtil.showToast(mContext, pushJsonData.getMsg(), 1);
            if (page > 1) {
                page--;
            }
        }
        stopRefresh();
    }

    @Override
    public void ErrOperation(VolleyError error, int key, int posTag) {
        // A network error ends the refresh and load-more indicators and undoes the load-more
        // increment, the same as a non-200 result.
        stopRefresh();
        if (page > 1) {
            page--;
        }
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
