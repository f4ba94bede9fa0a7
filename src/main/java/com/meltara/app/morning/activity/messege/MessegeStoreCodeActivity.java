/*
 * Lists store payment-code notifications page by page and opens a tapped one in the Html5 screen.
 * It reuses the life-circle layout and the same paging scheme: page is set before each request and
 * rolled back on failure, on a non-200 result or on an empty load-more page. Each element of
 * "data" becomes a StoreCode built from its title, time, price and url. The adapter refreshes
 * together with viewNoMessege to handle the empty state. During load-more, the scroll position is
 * saved before the update and restored after it.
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
import com.meltara.app.morning.activity.Html5;
import com.meltara.app.morning.adapter.StoreCodeAdapter;
import com.meltara.app.morning.bean.StoreCode;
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
 * 描述：消息-启用门店付款码消息通知页面
 */
public class MessegeStoreCodeActivity extends BaseActivity {
    private XListView listView;
    /**
     * Backs the adapter and the click handler; a clicked position indexes it directly.
     */
    private List<StoreCode> storeCodesList = new ArrayList<>();
    private StoreCodeAdapter storeCodeAdapter = null;
    private int page = 1;
    /**
     * A text-only empty view inflated without a parent; it is handed to the adapter each time the
     * data changes.
     */
    private View viewNoMessege;

    public MessegeStoreCodeActivity() {
        super(R.layout.activity_messege_life_circle);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listview);
        storeCodeAdapter = new StoreCodeAdapter(mContext, storeCodesList);
        listView.setAdapter(storeCodeAdapter);
        viewNoMessege = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_no_messege_just_text, null);
        ((TextView) viewNoMessege.findViewById(R.id.tv_noMessege)).setText("暂无门店付款码消息");
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("门店付款码消息");
        sendHttp(true);
    }

    private void sendHttp(boolean isProgress) {
        HttpUtil mhHttpUtil = new HttpUtil(this, Config.URL_GET_SHOPCODELIST, "URL_GET_SHOPCODELIST");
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
                // Only a page-1 response replaces the list; later pages are appended.
                if (page == 1) {
                    storeCodesList.clear();
                }
                JSONArray array = jsonObject.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // The constructor takes title, time, price and url in that order; the url is
                    // later read back through urlStr.
                    StoreCode sc = new StoreCode(obj.getString("title"), obj.getString("time"), obj.getString("price"), obj.getString("url"));
                    storeCodesList.add(sc);
                }
                storeCodeAdapter.notifyDataSetChanged(listView, viewNoMessege);
                listView.setPullLoadEnable(true);

                if (page > 1) {
                    // Example: page 4 returns zero rows, page drops to 3, and the next load-more
                    // requests page 4 again.
                    if (length == 0) {
                        page--;
                    }
                    // Restoring the saved position only for load-more keeps the scroll where it
                    // was after rows are appended; a refresh keeps the list's default position.
                    listView.setSelectionFromTop(index, top);
                }
                stopRefresh();
            } else {
                // On a non-200 result the server's msg is shown, the list is left unchanged, the
                // indicators stop and a load-more page is rolled back.
                if (page > 1) {
                    // The page is rolled back before stopRefresh, so a retried load-more sends the
                    // same page number again.
                    page--;
                }
                stopRefresh();
                MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
            }
        }

        @Override
        public void ErrOperation(VolleyError volleyError, int tag, int postTag) {
            stopRefresh();
            if (page > 1) {
                page--;
            }
            // The adapter refreshes on network errors as well, so the empty-message view matches
            // the current list.
            storeCodeAdapter.notifyDataSetChanged(listView, viewNoMessege);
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
                // Only the url of the tapped entry is passed on, under the "url" key, to the Html5
                // screen.
                bundle.putString("url", storeCodesList.get(position).urlStr);
                gotoActivity(Html5.class, bundle);
            }
        });
    }

    /**
     * Ends both the refresh and load-more indicators. The empty-view state is left to the adapter.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

}
