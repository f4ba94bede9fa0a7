/*
 * Shows a paged list of system notices with pull-to-refresh and load more, using Gson to parse
 * each response into MessegeNoticeData. The constructor inflates the layout, gives the list to the
 * adapter, requests page 1 at once and then installs the refresh and load-more listeners. Every
 * response goes through the shared listener, which replaces the list on page 1, appends on later
 * pages, and lowers page again when a later page is empty or fails.
 */
package com.meltara.app.morning.fragment.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.adapter.MessegeNoticeAdapter;
import com.meltara.app.morning.bean.MessegeNoticeData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**消息系统公告
 */
public class MessegeSystemView extends LinearLayout {
    private Context context;
    private XListView listView;
    private List<MessegeNoticeData.DataEntity> list = new ArrayList<>();
    private MessegeNoticeAdapter adapter = null;
    /**
     * Set to 1 on refresh and raised before each load more, so the handlers treat page==1 as a
     * full reload.
     */
    private int page = 1;

    public MessegeSystemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initView();
        setListener();
    }


    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_messege_check_push, this, true);
        this.context = context;
        listView = (XListView) findViewById(R.id.listview);
        listView.addHeaderView("您还没有系统公告");
        adapter = new MessegeNoticeAdapter(context, list);
        listView.setAdapter(adapter);
    }

    protected void initView() {
        this.sendHttp(true);
    }

    private void sendHttp(boolean b){
        HttpUtil mhHttpUtil = new HttpUtil(context, Config.URL_NITICE_SYSNOTICE_LIST,"URL_NITICE_SYSNOTICE_LIST");
        mhHttpUtil.add("page",""+page);
        mhHttpUtil.send(listener,b);
    }


    private HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject json, int key, int posTag) throws JSONException {

            // The response is parsed once, and getData() is read both for its size and for the
            // copy loop.
            MessegeNoticeData b = new Gson().fromJson(json.toString(), MessegeNoticeData.class);
            if(b.getResult()==200){
                // The size is taken before the append so that an empty later page can be caught;
                // an empty page 3 sets page back to 2.
                int size = b.getData().size();
                if (page==1){
                    list.clear();
                }
                for (MessegeNoticeData.DataEntity data : b.getData()) {
                    list.add(data);
                }
                adapter.notifyDataSetChanged();
                // Load more is enabled after each successful response, even one with no notices.
                listView.setPullLoadEnable(true);
                if (page>1&&size==0){
                    page--;
                }
            }
            else{
                // On a non-200 result the list stays unchanged, the msg is shown and a load-more
                // page is rolled back.
                if (page>1){
                    page--;
                }
                MyUtil.showToast(context,b.getMsg(), 1);
            }
            // Both the 200 and the non-200 paths stop the indicators here and update the empty
            // view.
            stopRefresh();
        }

        @Override
        public void ErrOperation(VolleyError error, int key, int posTag) {
            // A network failure stops the indicators, leaves the list unchanged and rolls back any
            // page above 1.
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
    private void  stopRefresh(){
        listView.stopRefresh();
        listView.stopLoadMore();
        // The empty-state view shows only when no notices are held, for example after a page-1
        // response with an empty data array.
        listView.setNoDataVisibility(list.size()==0);
    }

}
