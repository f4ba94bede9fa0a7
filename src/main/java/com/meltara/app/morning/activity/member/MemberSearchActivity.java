/*
 * Searches a member's consume or recharge records by order or card number and shows them in a
 * paged list; tapping a record opens its detail screen. In init, the intent's type picks the
 * endpoint. Pressing the keyboard's search action stores the typed text in keyString and posts a
 * first request. Each request carries a key (1 for a new search, 2 for refresh, 3 for load-more)
 * that addHttpParams, httpOperation and httpErrOperation branch on. pageNum is the shared page
 * counter: load-more raises it before posting, and the handlers lower it again when that page
 * fails or comes back empty.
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

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.ClearEditText;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSearchActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    /**
     * The adapter and the handlers share booksDatasList; httpOperation fills it in place and then
     * hands the same list back to the adapter.
     */
    private CommonAdapter booksAdapter;
    private List<OrderBean> booksDatasList;
    private ClearEditText searchKey;
    /**
     * Page last requested by load-more; a new search or a refresh resets it to 1.
     */
    private int pageNum = 1;
    private TextView cancelTv;
    private TextView hintTv;
    private XListView listView;
    /**
     * Stays null unless the intent type is 2 or 3, in which case the search action posts nothing.
     */
    private String url = null;
    /**
     * Holds the text captured when the search action fired, not the live field text, so every
     * later request, including load-more, sends this value.
     */
    private String keyString = "";

    public MemberSearchActivity() {
        super(R.layout.activity_transaction_manager_search);
    }

    @Override
    protected void init() {

        // Opens the keyboard on entry and resizes the layout so the list stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        booksDatasList = new ArrayList<OrderBean>();
        searchKey = (ClearEditText) getView(R.id.transcation_search_et);
        booksAdapter = new OrderAdapter(mContext, booksDatasList);
        searchKey.setHint("输入订单号,会员卡号");
        // Type 2 selects the consume list endpoint and type 3 the recharge list; any other value
        // leaves url null.
        int type = this.getIntent().getExtras().getInt("type");
        switch (type) {
            case 2:
                url = Config.URL_MEMBER_CONSUMELIST;
                break;
            case 3:
                url = Config.URL_MEMBER_RECHARGELIST;
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mTitleBar.setVisibility(View.GONE);
        cancelTv = (TextView) getView(R.id.transcation_search_cancel);
        hintTv = (TextView) getView(R.id.transcation_manager_search_hint);
        cancelTv.setTextColor(Color.WHITE);
        viewDrawableLeft(searchKey, R.drawable.icon_search_grey, 18, 18);
        listView = (XListView) getView(R.id.transcation_manager_search_lv);
        listView.setAdapter(booksAdapter);
        // Pull-to-refresh is turned off here, and a header row with the no-results text is added
        // above the records.
        listView.setPullRefreshEnable(false);
        listView.addHeaderView(R.layout.listview_nodata, "无结果", -1);
        listView.setXListViewListener(this);
    }

    @Override
    protected void setEvent() {
        searchKey
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Returns true for the search action even when the field is empty, so the
                        // keyboard action is consumed; other actions return false and keep their
                        // default handling.
                        boolean flag = false;
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                if (!isTvEmpty(searchKey, "搜索内容不能为空")) {
                                    keyString = getViewText(searchKey);
                                    if (url != null)
                                        postHttp(url, 1, true);
                                    // The list may have been hidden by the text watcher when the
                                    // field was cleared.
                                    if (listView.getVisibility() != View.VISIBLE)
                                        listView.setVisibility(View.VISIBLE);
                                }
                                flag = true;
                                break;
                            default:
                                break;
                        }

                        return flag;
                    }
                });

        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the field hides the hint, and hides the list only when no results are
                // held, so existing results stay on screen.
                if (getViewText(searchKey).length() > 0) {
                    hintTv.setVisibility(View.VISIBLE);
                } else {
                    hintTv.setVisibility(View.GONE);
                    if (booksDatasList.size() <= 0)
                        listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setListener() {
        cancelTv.setOnClickListener(this);
        // Tapping the outer layout behaves like cancel and closes the screen.
        this.getView(R.id.transcation_manager_search_rel).setOnClickListener(
                this);
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the tapped record's order number, type, nickname and image URL to the
                // detail screen; for types other than 3 and 5, imgUrl was never filled.
                Bundle bundle = new Bundle();
                bundle.putString("orderNo",
                        booksDatasList.get(position).orderNumber);
                bundle.putInt("type", booksDatasList.get(position).type);
                bundle.putString("nickname",
                        booksDatasList.get(position).nickname);
                bundle.putString("img", booksDatasList.get(position).imgUrl);
                MemberSearchActivity.this.gotoActivity(
                        OrderDetailActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transcation_search_cancel:
            case R.id.transcation_manager_search_rel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        httpUtil.add("keys", keyString);
        // Only load-more sends pageNum; a new search or refresh always asks for page 1. For
        // example, after two load-mores pageNum is 3, and key 3 sends "3".
        httpUtil.add("page", (key == 3) ? Integer.toString(pageNum) : "1");
    }

    @Override
    protected void httpErrOperation(int key, int posTag) {
        // Undoes the increment made in onLoadMore, so the same page is requested again next time.
        if (key == 3)
            pageNum--;
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject obj, int key, int posTag)
            throws JSONException {
        // Both list spinners stop first, whatever the result code.
        listView.stopLoadMore();
        listView.stopRefresh();
        if (obj.getInt("result") == 200) {
            // Any response that is not load-more replaces the list instead of appending to it.
            if (key != 3) {
                booksDatasList.clear();
                pageNum = 1;
            }
            JSONArray jsonArray = obj.getJSONArray("data");
            int arrayLen = jsonArray.length();
            // An empty load-more page rolls pageNum back. From 1, load-more asks for page 2, gets
            // nothing, and pageNum returns to 1, so the next attempt asks for page 2 again.
            if (arrayLen <= 0 && key == 3)
                pageNum--;
            // The outer data array holds groups, each with its own data array of records; all
            // records are flattened into one list in response order.
            for (int i = 0; i < arrayLen; i++) {
                JSONArray slist = jsonArray.getJSONObject(i).getJSONArray(
                        "data");
                int slen = slist.length();
                for (int j = 0; j < slen; j++) {
                    JSONObject dobj = slist.getJSONObject(j);
                    OrderBean bookItem = new OrderBean();
                    bookItem.item_type = 1;
                    bookItem.money = dobj.getString("money");
                    bookItem.time = dobj.getString("day");
                    bookItem.type = dobj.getInt("type");
                    bookItem.week = dobj.getString("week");
                    bookItem.orderNumber = dobj.getString("orderNo");
                    // Type 3 is drawn as a consume record and type 5 as a recharge record; both
                    // use realName and fall back to a fixed label when it is empty. Other types
                    // get a default icon and label and no image URL.
                    switch (bookItem.type) {
                        case 3:
                            bookItem.img = R.drawable.icon_member_consume;
                            bookItem.nickname = dobj.getString("realName");
                            bookItem.imgUrl = dobj.getString("headImg");
                            if (bookItem.nickname.equals(""))
                                bookItem.nickname = "会员消费";
                            bookItem.consumeType = R.drawable.icon_order_consume;
                            bookItem.payType = R.drawable.icon_order_wechat;
                            break;
                        case 5:
                            bookItem.img = R.drawable.icon_member_recharge;
                            bookItem.nickname = dobj.getString("realName");
                            if (bookItem.nickname.equals(""))
                                bookItem.nickname = "会员充值";
                            bookItem.imgUrl = dobj.getString("headImg");
                            bookItem.payType = R.drawable.icon_order_wechat;
                            bookItem.consumeType = R.drawable.icon_order_recharge;
                            break;
                        default:
                            bookItem.img = R.drawable.icon_book_default;
                            bookItem.nickname = "其他";
                            break;
                    }
                    booksDatasList.add(bookItem);
                }
            }
            booksAdapter.onDateChange(booksDatasList);
            // Load-more becomes available only after the first successful response.
            listView.setPullLoadEnable(true);
            // Shows the no-data view when the flattened list is empty.
            listView.setNoDataVisibility(booksDatasList.size() > 0 ? false : true);
        } else {
            // A non-200 result also rolls back a load-more page and shows the server's msg.
            if (key == 3)
                pageNum--;
            MyUtil.showToast(mContext, obj.getString("msg"), 0);
        }
    }

    @Override
    public void onRefresh() {
        // Key 2 is handled like a new search: page 1 is requested and the list is replaced.
        postHttp(url, 2, false);
    }

    @Override
    public void onLoadMore() {
        // Incremented before posting so addHttpParams sends the next page; the handlers decrement
        // it on a network failure, a non-200 result or an empty page.
        pageNum += 1;
        postHttp(url, 3, false);
    }

}
