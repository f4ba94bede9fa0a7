/*
 * Shows a paged list of payment messages fetched from the server, each holding a time, money,
 * order number, title and url, and opens a detail screen when a row is tapped. Construction
 * inflates the layout, gives lifeCirclelist to the adapter, requests page 1, and then installs the
 * refresh, load-more and item-click listeners. The item-click handler reads the same
 * lifeCirclelist, and each change to that list is followed by notifyDataSetChanged. The page field
 * is the only paging state: refresh sets it to 1, load more raises it, and the response handler
 * lowers it again when a later page fails or comes back empty.
 */
package com.meltara.app.morning.fragment.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.messege.LifeCircleMessegeDetailActivity;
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

/**生活圈收款
 */
public class MessegeMoneyView extends LinearLayout {

    private Context context;
    private XListView listView;
    /**
     * Holds rows in the order they arrived; it is cleared only when a page-1 response returns
     * result 200.
     */
    private List<LifeCircleData> lifeCirclelist = new ArrayList<>();
    private LifeCircleAdapter lifeCircleAdapter = null;
    private int page = 1;

    public MessegeMoneyView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
        initView();
        setListener();
    }

    protected void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.activity_messege_life_circle, this, true);
        listView = (XListView) findViewById(R.id.listview);
        listView.addHeaderView("暂无生活圈收款消息");
        lifeCircleAdapter = new LifeCircleAdapter(context, lifeCirclelist);
        listView.setAdapter(lifeCircleAdapter);
    }

    protected void initView() {
        this.sendHttp(true);
    }

    /**
     * The flag b is passed on to send: true for the first load from the constructor, false for
     * refresh and load more.
     */
    private void sendHttp(boolean b){
        HttpUtil mhHttpUtil = new HttpUtil(context, Config.URL_GET_LIFE_CIRCLE_PUSH,"URL_GET_LIFE_CIRCLE_PUSH");
        mhHttpUtil.add("page",""+page);
        mhHttpUtil.send(listener,b);
    }

    private HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
            if(json.getInt("result") == 200){
                int index = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                if (page==1){
                    lifeCirclelist.clear();
                }
                // getString throws JSONException if any of the five keys is missing from an
                // element, and that ends this handler before notifyDataSetChanged.
                JSONArray array = json.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    LifeCircleData lifeCircleData = new LifeCircleData();
                    lifeCircleData.time = jsonObject.getString("time");
                    lifeCircleData.money = jsonObject.getString("money");
                    lifeCircleData.orderNo = jsonObject.getString("orderNo");
                    lifeCircleData.title = jsonObject.getString("title");
                    lifeCircleData.url = jsonObject.getString("url");
                    lifeCirclelist.add(lifeCircleData);
                }
                lifeCircleAdapter.notifyDataSetChanged();
                // Load more is enabled after every successful response, even an empty one.
                listView.setPullLoadEnable(true);
                // An empty later page rolls page back: page 4 with no rows sets page to 3, so the
                // next load more asks for 4 again, and an empty page 1 keeps page at 1.
                if (page>1&&length==0){
                    page--;
                }
                stopRefresh();
            }else{
                // A non-200 result shows the server's msg, keeps the list and undoes the load-more increment.
                MyUtil.showToast(context,json.getString("msg"), 1);
                if (page>1){
                    page--;
                }
                stopRefresh();
            }
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {
            // A network failure keeps the list unchanged and undoes a load-more increment; for
            // example, a failed page 2 sets page back to 1.
            stopRefresh();
            if (page>1){
                page--;
            }
        }
    };

    protected void setListener() {
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and the success path then clears the list before
                // adding rows.
                page = 1;
                sendHttp(false);
            }

            @Override
            public void onLoadMore() {
                // The increment happens before the request, so both failure paths and the
                // empty-page check can undo it.
                page++;
                sendHttp(false);
            }
        });
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens LifeCircleMessegeDetailActivity with that row's url as the
                // "url" extra; the view's context must be an Activity, or the cast below throws
                // ClassCastException.
                Intent intent = new Intent(context, LifeCircleMessegeDetailActivity.class);
                intent.putExtra("url", lifeCirclelist.get(position).url);
                ((Activity)context).startActivity(intent);
            }
        });
    }

    protected void setEvent() {
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The empty-state view is shown only while lifeCirclelist holds no rows.
        listView.setNoDataVisibility(lifeCirclelist.size()==0);
    }
}
