/*
 * Shows a paged list of activity entries fetched from the server, requesting page 1 as soon as the
 * view is built. The constructor inflates the layout, binds the adapter, sends the first request
 * and then installs refresh and load-more callbacks that reset or advance the page counter before
 * each request. Each response goes to one shared listener that fills the adapter and then stops
 * the list's refresh and load-more indicators. The page counter is the only paging state, and the
 * response handler reads it to decide whether to replace the list or append to it.
 */
package com.meltara.app.morning.fragment.other;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.NewsActivityAdapter;
import com.meltara.app.morning.bean.EventBusMainTabhost;
import com.meltara.app.morning.bean.MessegeActivityData;
import com.meltara.app.morning.bean.NewsActivityData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**新人有好礼
 */
public class MessegeActivityView extends FrameLayout {
    private Context context;
    private XListView listView;
    private NewsActivityAdapter adapter;
    /**
     * Page number sent with each request: it starts at 1, goes back to 1 on refresh, rises by 1 on
     * load more, and is lowered again when a request beyond page 1 fails.
     */
    private int page=1;

    public MessegeActivityView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
        initView();
        setListener();
    }

    protected void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.activity_messege_acitvity, this, true);
        listView = (XListView) findViewById(R.id.listView);
        listView.addHeaderView("您还没有参加任何活动");
        adapter = new NewsActivityAdapter(context);
        listView.setAdapter(adapter);
    }

    protected void initView() {
        // This runs inside the constructor, so the first page is requested at once; it passes true
        // to send, while refresh and load more pass false.
        this.sendHttp(true);
    }

    private void sendHttp(boolean b){
        // A new HttpUtil is built for each request, and its only parameter is the current page;
        // every request reports back to the same listener field.
        HttpUtil mhHttpUtil = new HttpUtil(context, Config.URL_LIFECIRCLE_NEWS_NEWS,"URL_LIFECIRCLE_NEWS_NEWS");
        mhHttpUtil.add("page",""+page);
        mhHttpUtil.send(listener,b);
    }

    private HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
            // Gson maps the whole response onto MessegeActivityData, and the list is changed only
            // when result is 200.
            MessegeActivityData data = new Gson().fromJson(json.toString(), MessegeActivityData.class);
            if (data.getResult()==200){
                // The first page replaces the whole list; later pages are appended to it.
                if (page==1){
                    adapter.getList().clear();
                }
                MessegeActivityData.MemberBean memberBean = data.getMember();
                // The member entry is added, and its id saved, only on the first page and only
                // when the response carries a non-empty id.
                if (page==1 && !TextUtils.isEmpty(memberBean.getId())){
                    NewsActivityData member = new NewsActivityData();
                    member.id = memberBean.getId();
                    member.time = memberBean.getTime();
                    member.title = memberBean.getTitle();
                    member.title_week = memberBean.getTitle_week();
                    member.title_wx = memberBean.getTitle_wx();
                    member.descriptions = memberBean.getDescriptions();
                    member.day_time = memberBean.getDay_time();
                    // The type field separates this member entry (1) from the random entries (0)
                    // that share the adapter list.
                    member.type = 1;
                    adapter.add(member);//1  新人有券
                    // The id is passed to EventBusMainTabhost.save with the context, and so is
                    // each random entry's id below.
                    EventBusMainTabhost.save(context, member.id);
                }
                List<MessegeActivityData.RandomBean> randomBeanList = data.getRandom();
                // Random entries are appended on every page in response order; for example, page 2
                // with three entries adds three rows after the existing ones and no member row.
                for (MessegeActivityData.RandomBean randomBean : randomBeanList) {
                    NewsActivityData random = new NewsActivityData();
                    random.id = randomBean.getId();
                    random.time = randomBean.getTime();
                    random.title = randomBean.getTitle();
                    random.title_max = randomBean.getTitle_max();
                    random.title_wx = randomBean.getTitle_wx();
                    random.descriptions = randomBean.getDescriptions();
                    random.stores = randomBean.getStores();
                    random.type = 0;
                    adapter.add(random);//0不限门店套餐
                    EventBusMainTabhost.save(context, random.id);
                }
                // One adapter refresh covers the member and random rows added above, and then an
                // EventBusMainTabhost(2,0) event is posted on the default bus.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EventBusMainTabhost(2,0));
            }
            // This runs after both a 200 and a non-200 result, so the indicators stop and the
            // empty view matches the adapter's current size either way.
            stopRefresh();
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {
            // A failed request leaves the list as it is; a failed load more of page 3 sets page
            // back to 2, so the next load more asks for 3 again, while page 1 is never lowered.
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
                // Refresh restarts from page 1, and that makes the response handler clear the list
                // before adding rows.
                page = 1;
                sendHttp(false);
            }

            @Override
            public void onLoadMore() {
                // Load more raises page before sending, for example from 1 to 2, and the error
                // path undoes this.
                page++;
                sendHttp(false);
            }
        });
    }

    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The no-data view shows only when the adapter holds no rows, for example after a page-1
        // response with no member id and an empty random list.
        listView.setNoDataVisibility(adapter.getList().size()<=0);
    }
}
