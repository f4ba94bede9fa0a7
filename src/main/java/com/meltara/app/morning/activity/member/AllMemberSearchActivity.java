/*
 * Searches members by a typed keyword and lists the results page by page, with load-more appending
 * further pages. Submitting the keyboard search action stores the keyword and sends request key 1.
 * Load-more raises pageNum and sends key 3, and addHttpParams sends the stored keyword with page
 * "1" unless the key is 3. httpOperation replaces the list for any key other than 3 and appends
 * for key 3. When a load-more fails or returns an empty page, pageNum is rolled back. Tapping a
 * result opens MemberPersonRechargeActivity with that member's card number, name, head image URL
 * and balance.
 */
package com.meltara.app.morning.activity.member;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.MemberALLAdapter;
import com.meltara.app.morning.bean.AllMemberBean;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllMemberSearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView cancelTv,hintTv;
    private ClearEditText searchKey;
    private XListView listView;
    private CommonAdapter adapter;
    private List<AllMemberBean.DataBean> lists;
    /**
     * The last page requested. It is raised before a load-more and lowered again when that request
     * fails or comes back empty, so the next load-more retries the same page.
     */
    private int pageNum = 1;
    private String url = null;
    /**
     * The keyword is captured only when a search is submitted, so refresh and load-more reuse it
     * even after the field text has changed.
     */
    private String keyString="";

    public AllMemberSearchActivity() {
        super(R.layout.activity_transaction_manager_search);
    }

    @Override
    protected void init() {
        // The keyboard opens with the screen, and the window resizes so the result list stays
        // above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        lists = new ArrayList<>();
        searchKey = (ClearEditText) getView(R.id.transcation_search_et);

        url = Config.URL_MEMBER_MEMBERLIST;
        // The adapter is built here over the same lists object so initView can attach it.
        adapter = new MemberALLAdapter(mContext,lists);

        searchKey.setHint("搜索会员名、会员卡号");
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
        // Pull-to-refresh is turned off, so new result sets come from the keyboard search action.
        listView.setPullRefreshEnable(false);


        // This header serves as the no-results view and is toggled by setNoDataVisibility after
        // each successful response.
        listView.addHeaderView(R.layout.listview_nodata, "无结果", -1);

        listView.setXListViewListener(this);
    }

    @Override
    protected void setEvent() {

        searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only input that passes isTvEmpty with this message is sent, and the list is
                    // made visible at the same time.
                    if (!isTvEmpty(searchKey, "搜索内容不能为空")) {
                       keyString=getViewText(searchKey);
                        if (url != null) {
                            postHttp(url, 1, true);
                        }
                        if (listView.getVisibility() != View.VISIBLE) {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The search action is consumed even when nothing was sent; other editor
                    // actions are left to the default handling.
                    return true;
                }
                return false;
            }
        });



        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getViewText(searchKey).length() > 0) {
                    hintTv.setVisibility(View.VISIBLE);

                } else {
                    hintTv.setVisibility(View.GONE);
                    // Clearing the field hides the list only when there are no results, so earlier
                    // results stay on screen.
                    if (lists.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    }
                }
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
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle =new Bundle();
                bundle.putString("memberNo",lists.get(position).getMemberCardNo());
                bundle.putString("memberName",lists.get(position).getMemberName());
                bundle.putString("memberHead",lists.get(position).getHeadUrl());
                bundle.putString("memberBalance",lists.get(position).getTotalAmount()+"");
                gotoActivity(MemberPersonRechargeActivity.class,bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transcation_search_cancel:
            // Both the cancel text and the surrounding layout close the screen.
            case R.id.transcation_manager_search_rel:
                finish();
                break;
        }
    }



    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        httpUtil.add("keys", keyString);
        // For example, after two load-mores pageNum is 3 and key 3 sends "3", while a new search
        // with key 1 always sends "1".
        httpUtil.add("page", key == 3 ? (Integer.toString(pageNum)) : "1");
    }

    @Override
    protected void httpErrOperation(int key, int posTag) {
        // This undoes the increment made in onLoadMore, so the failed page is asked for again next
        // time.
        if (key == 3) {
            pageNum--;
        }
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        listView.stopLoadMore();
        listView.stopRefresh();
        if (json.getInt("result") == 200) {
            // Keys 1 and 2 start a fresh result set, so the old rows and the page counter are
            // reset.
            if (key != 3) {
                lists.clear();
                pageNum = 1;
            }
            Gson gson=new Gson();
            AllMemberBean memberRecharge=gson.fromJson(json.toString(),AllMemberBean.class);
            int length = memberRecharge.getData().size();
            // An empty page on load-more adds nothing and undoes the increment; an empty first
            // page just leaves the list empty.
            if (length <= 0&&key == 3) {
                pageNum--;
            } else {
                lists.addAll(memberRecharge.getData());
            }
            adapter.onDateChange(lists);
            // Load-more is only offered once a search has returned, so it cannot run before a
            // keyword is set.
            listView.setPullLoadEnable(true);
            listView.setNoDataVisibility(lists.size() > 0 ? false : true);

        } else {
            // A non-200 result on load-more also rolls back the page, and the server's msg is
            // shown in every failure case.
            if (key == 3) {
                pageNum--;
            }
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }
    }

    @Override
    public void onRefresh() {
        postHttp(url, 2, false);
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        postHttp(url, 3, false);
    }
}
