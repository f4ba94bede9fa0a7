/*
 * Shows review notifications in a pull-to-refresh, paged XListView. page holds the page number
 * that sendHttp sends next. Refresh resets page to 1 and load-more increments it before the
 * request. A failed request undoes a load-more increment, so the next load-more asks for the same
 * page again. stopRefresh ends both loading indicators and shows the empty-text header whenever
 * the list is empty.
 */
package com.meltara.app.morning.activity.messege;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.MessegeCheckPushAdapter;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：消息-推送审核页面
 */
public class MessegeCheckPushActivity extends BaseActivity {

    private XListView listView;
    private List<String> list = new ArrayList<>();
    private MessegeCheckPushAdapter adapter = null;
    /**
     * Page numbers start at 1. Example: at page 1 a load-more sends page 2, and if that request
     * fails ErrOperation puts page back to 1.
     */
    private int page = 1;

    public MessegeCheckPushActivity() {
        super(R.layout.activity_messege_check_push);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listview);
        // The adapter holds this same list instance, which is why notifyDataSetChanged is enough
        // to show rows added to list.
        adapter = new MessegeCheckPushAdapter(mContext, list);
        listView.setAdapter(adapter);
        //数据为空时
        listView.addHeaderView("您还没有审核通知~", DensityUtils.dp2px(mContext, 60));
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("审核通知");
        // Only this first load passes true for the progress flag; refresh and load-more gestures
        // pass false.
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
            list.add("123");
            list.add("123");
            list.add("123");
            list.add("123");
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
            stopRefresh();
        }

        @Override
        public void ErrOperation(VolleyError volleyError, int tag, int postTag) {
            stopRefresh();
            // The guard keeps page from dropping below 1 when a page-1 request fails.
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
    }

    /**
     * Must run after every response, because it ends both indicators and recomputes the empty-view
     * visibility from the current list size.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        //listview无数据时,设置在数据为空view的显示隐藏
        listView.setNoDataVisibility(list.size() == 0);
    }
}
