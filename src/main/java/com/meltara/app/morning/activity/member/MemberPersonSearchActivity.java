/*
 * Searches one member's orders by order number and shows the matches in a paged list. Pressing the
 * keyboard's search action resets pageNum to 1, stores the text in lastKey and calls sendHttp.
 * sendHttp posts memberNo, page and orderNo, with this activity as the listener, so replies arrive
 * in Operation or ErrOperation. Load-more raises pageNum and sends lastKey again. A failure or an
 * empty later page lowers pageNum again, and stopRefresh ends every reply.
 */
package com.meltara.app.morning.activity.member;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.MemberPersonRechargeAdapter;
import com.meltara.app.morning.bean.PersonRecordData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：会员充值记录搜索
 */

public class MemberPersonSearchActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, HttpInterface.HttpUtilListener {
    private TextView cancelTv;//取消
    private TextView hintTv;//提示文本
    private ClearEditText searchKey;//搜索关键字
    private XListView listView;//订单列表
    private List<PersonRecordData.DataEntity> lists;
    private CommonAdapter adapter;//订单列表适配器
    private int pageNum = 1;
    /**
     * Load-more sends this key rather than the field's current text, so later pages match the
     * first results even if the field has been edited since.
     */
    private String lastKey = "";//最近一次提交的搜索关键字



    public MemberPersonSearchActivity() {
        super(R.layout.activity_transaction_manager_search);
    }

    @Override
    protected void init() {
        // Resizing keeps the list above the keyboard, and the keyboard opens with the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        lists = new ArrayList<>();
        searchKey = (ClearEditText) getView(R.id.transcation_search_et);
        // The adapter wraps the same lists object that Operation fills, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new MemberPersonRechargeAdapter(mContext, lists);
        searchKey.setHint("搜索订单号");
    }

    @Override
    protected void initView() {
        mTitleBar.setVisibility(View.GONE);
        cancelTv = (TextView) getView(R.id.transcation_search_cancel);
        hintTv = (TextView) getView(R.id.transcation_manager_search_hint);
        cancelTv.setTextColor(Color.WHITE);
        viewDrawableLeft(searchKey, R.drawable.icon_search_grey, 18, 18);
        listView = (XListView) getView(R.id.transcation_manager_search_lv);
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off; load-more stays, once Operation enables it.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.addHeaderView(R.layout.listview_nodata, "无结果", -1);
    }

    /**
     * pageNum is read at call time, so callers set or raise it before calling.
     */
    public void sendHttp(String key, boolean isShow) {
        HttpUtil http = new HttpUtil(mContext, Config.URL_LIFECIRCLEMEMBER_GETORDERLISTBYMEMBERNO, "URL_LIFECIRCLEMEMBER_GETORDERLISTBYMEMBERNO");

        http.add("memberNo", getIntent().getStringExtra("memberNo"));
        http.add("page", Integer.toString(pageNum));
        http.add("orderNo", key);
        http.send(this, isShow);
    }

    @Override
    protected void setEvent() {
        searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ret = true;
                    // Empty text is stopped by isTvEmpty, and no request is sent.
                    if (!isTvEmpty(searchKey, "搜索内容不能为空")) {
                        // 新的搜索从第一页开始
                        pageNum = 1;
                        lastKey = getViewText(searchKey);
                        sendHttp(lastKey, true);
                        // The list can be hidden by the text watcher, so it is shown again on
                        // every submitted search.
                        if (listView.getVisibility() != View.VISIBLE) {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                return ret;
            }
        });

        searchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing shows hintTv. Clearing the field hides it and also hides the list, but
                // only when there are no results to keep.
                if (getViewText(searchKey).length() > 0) {
                    hintTv.setVisibility(View.VISIBLE);
                } else {
                    hintTv.setVisibility(View.GONE);
                    if (lists.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setListener() {
        cancelTv.setOnClickListener(this);
        getView(R.id.transcation_manager_search_rel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transcation_manager_search_rel:
            case R.id.transcation_search_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Uses the field's current text and leaves lastKey unchanged.
        pageNum = 1;
        sendHttp(getViewText(searchKey), false);

    }

    @Override
    public void onLoadMore() {
        // Raised before the send; Operation or ErrOperation lowers it again if the page fails or
        // is empty.
        pageNum += 1;
        sendHttp(lastKey, false);

    }

    @Override
    public void Operation(JSONObject json, int posTag, int flag) throws JSONException {
        PersonRecordData data = new Gson().fromJson(json.toString(), PersonRecordData.class);

        if (data.getResult() == 200) {
            int listSize = data.getData().size();

            // Page 1 replaces the results, and later pages append to them.
            if (pageNum == 1) {
                lists.clear();
            }

            lists.addAll(data.getData());

            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
            // An empty later page means the end was reached: pageNum 3 returns to 2, so the next
            // load-more asks for page 3 again.
            if (pageNum > 1 && listSize == 0) {
                pageNum -= 1;
            }

        } else {
            // pageNum is lowered only above 1, so it never drops below the first page.
            if (pageNum > 1) {
                pageNum -= 1;
            }
            MyUtil.showToast(mContext, json.getString("msg"), 1);
        }
        // Runs on success and on failure alike, so the indicators always stop.
        stopRefresh();
    }

    @Override
    public void ErrOperation(VolleyError err, int posTag, int flag) {
        stopRefresh();
        if (pageNum > 1) {
            pageNum -= 1;
        }
    }

    /**
     * 停止刷新或上拉操作
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The no-data row shows whenever the list is empty after a reply.
        listView.setNoDataVisibility(lists.size() > 0 ? false : true);
    }
}
