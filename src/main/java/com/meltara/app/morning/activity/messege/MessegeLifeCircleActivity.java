/*
 * Lists life-circle push messages one page at a time in an XListView and opens a detail screen for
 * the tapped row. sendHttp posts the current page. Operation parses each element of "data" into
 * LifeCircleData: a page-1 response replaces the list and later pages append to it. The adapter
 * then refreshes together with viewNoMessege. Refresh and load-more change page before the
 * request, and a load-more is rolled back when it fails, returns a non-200 result or returns no
 * rows. After an append, the scroll position is restored to the row and offset that were showing
 * before the update.
 */
package com.meltara.app.morning.activity.messege;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.LifeCircleAdapter;
import com.meltara.app.morning.bean.LifeCircleData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：消息-生活圈消息页面
 */
public class MessegeLifeCircleActivity extends BaseActivity {

    private XListView listView;
    /**
     * Shared with the adapter and with the item-click handler, which indexes it by the clicked
     * position.
     */
    private List<LifeCircleData> lifeCirclelist = new ArrayList<>();
    private LifeCircleAdapter lifeCircleAdapter = null;
    private int page = 1;
    /**
     * Inflated with no parent and passed to the adapter's notifyDataSetChanged overload together
     * with listView, which handles the empty state on this screen.
     */
    private View viewNoMessege;

    public MessegeLifeCircleActivity() {
        super(R.layout.activity_messege_life_circle);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listview);
        lifeCircleAdapter = new LifeCircleAdapter(mContext, lifeCirclelist);
        listView.setAdapter(lifeCircleAdapter);
        viewNoMessege = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_no_messege_just_text, null);
        ((TextView) viewNoMessege.findViewById(R.id.tv_noMessege)).setText("暂无" + getResources().getString(R.string.message_name));
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText(getResources().getString(R.string.message_name));
        sendHttp(true);
    }

    private void sendHttp(boolean isProgress) {
        HttpUtil mhHttpUtil = new HttpUtil(this, Config.URL_GET_LIFE_CIRCLE_PUSH, "URL_GET_LIFE_CIRCLE_PUSH");
        mhHttpUtil.add("page", page + "");
        mhHttpUtil.send(listener, isProgress);
    }

    private HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject jsonObject, int tag, int postTag) throws JSONException {
            if (jsonObject.getInt("result") == 200) {
                //返回200，成功拿到数据
                int index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                if (page == 1) {
                    // Clearing only on page 1 makes a refresh replace the contents, while
                    // load-more appends.
                    lifeCirclelist.clear();
                }
                JSONArray array = jsonObject.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // getString throws JSONException when a field is missing. The exception leaves
                    // Operation, so rows parsed before it stay in the list, but the adapter
                    // refresh and stopRefresh do not run.
                    JSONObject obj = array.getJSONObject(i);
                    LifeCircleData lifeCircleData = new LifeCircleData();
                    lifeCircleData.time = obj.getString("time");
                    lifeCircleData.money = obj.getString("money");
                    lifeCircleData.orderNo = obj.getString("orderNo");
                    lifeCircleData.title = obj.getString("title");
                    lifeCircleData.url = obj.getString("url");
                    lifeCirclelist.add(lifeCircleData);
                }
                lifeCircleAdapter.notifyDataSetChanged(listView, viewNoMessege);
                listView.setPullLoadEnable(true);
                if (page > 1) {
                    // An empty page is not kept. Example: page 3 returns no rows, page goes back
                    // to 2, and the next load-more asks for page 3 again.
                    if (length == 0) {
                        page--;
                    }
                    listView.setSelectionFromTop(index, top);
                }
                stopRefresh();
            } else {
                // On a non-200 result the server's msg is shown, the indicators stop and a
                // load-more page is rolled back, while the list stays as it was.
                MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
                stopRefresh();
                if (page > 1) {
                    page--;
                }
            }
        }

        @Override
        public void ErrOperation(VolleyError volleyError, int tag, int postTag) {
            stopRefresh();
            // The adapter is refreshed on a network error as well, so the empty-message view
            // matches whatever the list still holds.
            lifeCircleAdapter.notifyDataSetChanged(listView, viewNoMessege);
            if (page > 1) {
                page--;
            }
        }
    };

    @Override
    protected void setEvent() {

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
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The clicked position is used directly as an index into lifeCirclelist; only the
                // row's url is passed to the detail screen.
                bundle.putString("url", lifeCirclelist.get(position).url);
                gotoActivity(LifeCircleMessegeDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Unlike the review and notice screens, this method leaves the empty view alone, because the
     * adapter's notifyDataSetChanged with viewNoMessege handles it.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
