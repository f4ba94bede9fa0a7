/*
 * Pages through system notices using the same refresh, load-more and rollback scheme as the other
 * message lists, and reuses the review-notice layout. Each response is mapped with Gson into
 * MessegeNoticeData, not read field by field with org.json. Operation ends in stopRefresh on both
 * the 200 and the non-200 branch. The empty-text header added in init is shown through
 * setNoDataVisibility.
 */
package com.meltara.app.morning.activity.messege;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.MessegeNoticeAdapter;
import com.meltara.app.morning.bean.MessegeNoticeData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：消息-系统公告页面
 */
public class MessegeNoticeActivity extends BaseActivity {

    private XListView listView;
    /**
     * The adapter keeps a reference to this list, so adding entries and calling
     * notifyDataSetChanged updates the rows.
     */
    private List<MessegeNoticeData.DataEntity> list = new ArrayList<>();
    private MessegeNoticeAdapter adapter = null;
    private int page = 1;

    public MessegeNoticeActivity() {
        super(R.layout.activity_messege_check_push);
    }

    @Override
    protected void init() {
        listView = (XListView) findViewById(R.id.listview);
        adapter = new MessegeNoticeAdapter(mContext, list);
        listView.setAdapter(adapter);
        //数据为空时
        listView.addHeaderView("您还没有系统公告", DensityUtils.dp2px(mContext, 60));
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("系统公告");
        sendHttp(true);
    }

    private void sendHttp(boolean isProgress) {
        HttpUtil mhHttpUtil = new HttpUtil(this, Config.URL_NITICE_SYSNOTICE_LIST, "URL_NITICE_SYSNOTICE_LIST");
        mhHttpUtil.add("page", page + "");
        mhHttpUtil.send(listener, isProgress);
    }

    private HttpInterface.HttpUtilListener listener = new HttpInterface.HttpUtilListener() {
        @Override
        public void Operation(JSONObject jsonObject, int tag, int postTag) throws JSONException {
            // The whole response object is serialised back to a string and parsed into
            // MessegeNoticeData, which supplies the result code, the message text and the entries.
            MessegeNoticeData data = new Gson().fromJson(jsonObject.toString(), MessegeNoticeData.class);
            if (data.getResult() == 200) {
                //返回200，成功拿到数据
                int length = data.getData().size();
                // A refresh sets page to 1, so this clear makes the new response replace old
                // notices instead of adding to them.
                if (page == 1)
                    list.clear();
                for (MessegeNoticeData.DataEntity dataEntity : data.getData()) {
                    list.add(dataEntity);
                }
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(true);
                if (page > 1) {
                    // Example: at page 2 with no entries returned, page drops back to 1 and the
                    // next load-more requests page 2 again.
                    if (length == 0) {
                        page--;
                    }
                    // Called only after a load-more succeeds, not on a page-1 load.
                    listView.setShieldScroll(false);
                }
            } else {
                // A non-200 result leaves the list as it was and shows the server's msg text.
                MyUtil.showToast(mContext, data.getMsg(), 1);
                if (page > 1) {
                    page--;
                }
            }
            // Runs after both branches, so the indicators always stop and the empty header follows
            // the list size, even for a non-200 result.
            stopRefresh();

        }

        @Override
        public void ErrOperation(VolleyError volleyError, int tag, int postTag) {
            stopRefresh();
            // page never goes below 1, so a failed first load still requests page 1 next time.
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
     * Called from both callbacks. It toggles the empty-text header added in init based on the
     * current list size.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        //listview无数据时,设置在数据为空view的显示隐藏
        listView.setNoDataVisibility(list.size() == 0);
    }
}
