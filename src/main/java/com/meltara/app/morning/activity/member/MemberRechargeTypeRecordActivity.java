/*
 * Shows a paged list of member recharge records for the recharge "type" passed in the intent
 * extras, with a header that shows two totals. init builds the XListView and registers with
 * MemberRechargeObserverSubject, and initView adds the headers and sends the first totals and list
 * requests. Each request carries a post tag: 1 is the first load, 2 a refresh, 3 a load-more and
 * HTTP_GET_TOTAL_MONEY the totals. addHttpParams and httpOperation branch on that tag, and pageNum
 * is shared state between them. When the type is "4" or "5", store selection, the stores parameter
 * and the item click are all skipped.
 */
package com.meltara.app.morning.activity.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.adapter.TotalMoneyAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.bean.TotalMoney;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeTypeRecordActivity extends BaseActivity implements XListView.IXListViewListener,
        MemberRechargeObserverSubject.IMemberRechargeObserverSubject {

    /**
     * Page of the last list request. It is raised before a load-more is sent and lowered again
     * when that request fails or returns nothing, so the next load-more asks for the same page.
     */
    private int pageNum = 1;
    private XListView listView;
    private HorizontalView horizontalView;
    /**
     * The same list instance is handed to OrderAdapter, so it is filled in place. Every list
     * response except a load-more clears it first.
     */
    private List<OrderBean> booksDatasList;
    /**
     * Starts from the "stores" extra and is replaced by updateStores. It is sent only for types
     * other than "4" and "5".
     */
    private String stores = "";
    /**
     * Post tag for the totals request. It keeps that request apart from list tags 1, 2 and 3.
     */
    public static final int HTTP_GET_TOTAL_MONEY = 100;

    private OrderAdapter booksAdapter;
    private TotalMoneyAdapter totalAdapter;

    /**
     * No layout id is passed. The list is built in code and added through addViewInBase in init.
     */
    public MemberRechargeTypeRecordActivity() {
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText(getIntent().getExtras().getString("title"));
        // The "type" extra must be present here and in every later read. A missing value makes
        // equals throw a NullPointerException.
        if (!getIntent().getExtras().getString("type").equals("5") && !getIntent().getExtras().getString("type").equals("4"))
            mTitleBar.setRightText("选择门店");
        listView = new XListView(this);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
        listView.setXListViewListener(this);
        addViewInBase(listView);
        stores = getIntent().getExtras().getString("stores");
        // Registers for updateStores callbacks. onDestroy removes the registration.
        MemberRechargeObserverSubject.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MemberRechargeObserverSubject.getInstance().removeObserver(this);
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        Intent intent = new Intent(mContext, LifeSelectShopCompassActivity.class);
        // Passes the current store selection to the picker. In the code shown, only updateStores
        // changes stores after init.
        intent.putExtra("selected", stores);
        intent.putExtra("type", "2");
        startActivity(intent);
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.member_recharge_activity, null);//头部累计金额视图
        horizontalView = (HorizontalView) view.findViewById(R.id.member_total_money_view);
        view.findViewById(R.id.member_search_view).setVisibility(View.GONE);
        listView.addHeaderView(view);
        // A second header holds the empty-list placeholder. httpOperation shows or hides it
        // through setNoDataVisibility.
        listView.addHeaderView(R.layout.listview_nodata, "您还没有会员充值记录~", -1);
        booksDatasList = new ArrayList<OrderBean>();
        booksAdapter = new OrderAdapter(mContext, booksDatasList);
        listView.setAdapter(booksAdapter);
        // The totals request uses tag HTTP_GET_TOTAL_MONEY, so addHttpParams marks it cacheable.
        // Tag 1 makes the first list request send page "1".
        postHttp(Config.URL_MEMBER_RECHARGEAMOUNT, HTTP_GET_TOTAL_MONEY, false, Config.URL_MEMBER_RECHARGEAMOUNT);
        postHttp(Config.URL_MEMBER_RECHARGE_TYPE_LIST, 1, true);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types "4" and "5" open nothing on click. Other types open OrderDetailActivity
                // with the clicked record's number, type, nickname and avatar URL.
                if (!getIntent().getExtras().getString("type").equals("5") && !getIntent().getExtras().getString("type").equals("4")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", booksDatasList.get(position).orderNumber);
                    bundle.putInt("type", booksDatasList.get(position).type);
                    bundle.putString("nickname", booksDatasList.get(position).nickname);
                    bundle.putString("img", booksDatasList.get(position).imgUrl);
                    gotoActivity(OrderDetailActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh uses tag 2, so the request asks for page "1" and the response replaces the list
        // and resets pageNum.
        postHttp(Config.URL_MEMBER_RECHARGE_TYPE_LIST, 2, false);
        postHttp(Config.URL_MEMBER_RECHARGEAMOUNT, HTTP_GET_TOTAL_MONEY, false, Config.URL_MEMBER_RECHARGEAMOUNT);
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before posting because addHttpParams reads pageNum for tag 3. For
        // example, pageNum 1 becomes 2 and page "2" is requested.
        ++pageNum;
        postHttp(Config.URL_MEMBER_RECHARGE_TYPE_LIST, 3, false);
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int postTag) {
        if (postTag != HTTP_GET_TOTAL_MONEY) {
            // Only a load-more sends pageNum. Tags 1 and 2 always send "1", and the totals request
            // sends no page.
            httpUtil.add("page", postTag == 3 ? Integer.toString(pageNum) : "1");
        } else {
            httpUtil.setShouldCache();
        }
        httpUtil.add("type", getIntent().getExtras().getString("type"));
        if (!getIntent().getExtras().getString("type").equals("5") && !getIntent().getExtras().getString("type").equals("4"))
            httpUtil.add("stores", stores);
    }

    @Override
    protected void httpErrOperation(int postTag, int requestId) {
        // Undoes the increment from onLoadMore so the failed page is requested again.
        if (postTag == 3) {
            --pageNum;
        }
        // Both indicators are stopped whatever the tag, so an error never leaves the list
        // spinning.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject json, int postTag, int requestId) throws JSONException {
        // A totals response leaves the list indicators alone. The list response for the same
        // action stops them.
        if (postTag != HTTP_GET_TOTAL_MONEY) {
            listView.stopLoadMore();
            listView.stopRefresh();
        }
        if (json.getInt("result") == 200) {
            if (postTag == HTTP_GET_TOTAL_MONEY) {
                List<TotalMoney> totalLists = new ArrayList<>();
                // Builds two header cells. Each one pairs an amount from the response with a hint
                // text and an icon id from the intent extras.
                totalLists.add(new TotalMoney(json.getString("totalAmount"), getIntent().getExtras().getString("total_hint"),
                        Integer.valueOf(getIntent().getExtras().getInt("total_icon"))));
                totalLists.add(new TotalMoney(json.getString("realityAmount"), getIntent().getExtras().getString("reality_hint"),
                        Integer.valueOf(getIntent().getExtras().getInt("reality_icon"))));
                totalAdapter = new TotalMoneyAdapter(mContext, totalLists);
                horizontalView.setAdapter(totalAdapter);
            } else {
                // A first load or refresh replaces the data and resets paging. A load-more appends
                // to it.
                if (postTag != 3) {
                    booksDatasList.clear();
                    pageNum = 1;
                }
                JSONArray jsonArray = json.getJSONArray("data");
                int length = jsonArray.length();
                // An empty load-more page undoes the increment. For example, pageNum 2 becomes 3,
                // page 3 comes back empty, and pageNum returns to 2.
                if (length <= 0 && postTag == 3)
                    --pageNum;
                for (int i = 0; i < length; ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OrderBean bookItem = new OrderBean();
                    bookItem.item_type = 1;
                    bookItem.money = jsonObject.getString("money");
                    bookItem.time = jsonObject.getString("day");
                    bookItem.type = jsonObject.getInt("type");
                    bookItem.week = jsonObject.getString("week");
                    bookItem.orderNumber = jsonObject.getString("orderNo");
                    bookItem.img = R.drawable.icon_member_recharge;
                    bookItem.nickname = jsonObject.getString("realName");
                    bookItem.consumeType = R.drawable.icon_order_recharge;
                    // An empty realName falls back to a fixed label, and type "3" uses its own
                    // label.
                    if (bookItem.nickname.equals("")) {
                        bookItem.nickname = "会员充值";
                        if (getIntent().getExtras().getString("type").equals("3"))
                            bookItem.nickname = "消费返现";
                    }
                    // For type "3", the record type is forced to 3 and the return icon replaces
                    // the recharge icon, whatever the server sent.
                    if (getIntent().getExtras().getString("type").equals("3")) {
                        bookItem.type = 3;
                        bookItem.consumeType = R.drawable.icon_consume_back_moeny;
                    }
                    bookItem.imgUrl = jsonObject.getString("headImg");
                    bookItem.payType = R.drawable.icon_order_wechat;
                    booksDatasList.add(bookItem);
                }
                booksAdapter.onDateChange(booksDatasList);
                // Paging is turned back on after every successful list response. The placeholder
                // shows only when the list is empty.
                listView.setPullLoadEnable(true);
                listView.setNoDataVisibility(booksDatasList.size() > 0 ? false : true);
            }
        } else {
            // A non-200 result also rolls back a load-more, then shows the server's msg.
            if (postTag == 3)
                --pageNum;
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }
    }

    @Override
    public void updateStores(String stores) {
        // Stores a new selection and reloads both the list and the totals. The list uses tag 2, so
        // it restarts at page 1.
        this.stores = stores;
        postHttp(Config.URL_MEMBER_RECHARGE_TYPE_LIST, 2, false);
        postHttp(Config.URL_MEMBER_RECHARGEAMOUNT, HTTP_GET_TOTAL_MONEY, false, Config.URL_MEMBER_RECHARGEAMOUNT);
    }
}
