/*
 * Shows a paged list of transactions grouped under month header rows, fetched from the order-list
 * endpoint when the view is created, on pull-to-refresh and on load-more. Each JSON response is
 * flattened into OrderBean rows in booksDatasList, which the adapter and the item click handler
 * share, and monthList records which months already have a header row. pageNum is shared by
 * onLoadMore and the response callbacks: it is raised before a load-more request and lowered again
 * when that page comes back empty, fails or has a non-200 result. The title bar's left action
 * depends on the stored role, and its right action opens search.
 */
package com.meltara.app.morning.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.advance.TransactionManagerSearchActivity;
import com.meltara.app.morning.activity.lifebill.LifeCheckBillActivity;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.PrintUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.PinnedSectionListView;
import com.meltara.app.morning.view.TitleBar;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录Fragment
 */

public class TransactionManagerFragment extends Fragment implements XListView.IXListViewListener, TitleBar.topOnClickListener {

    private View view;
    private Context mContext;
    protected TitleBar mTitleBar;
    private PinnedSectionListView listView;
    private OrderAdapter booksAdapter;
    private HorizontalView horizontalView;
    /**
     * Months that already have a header row. It is cleared only on a successful default load or
     * refresh, so a month that continues onto the next page gets no second header.
     */
    private List<String> monthList = new ArrayList<String>();
    /**
     * Holds both header rows (item_type 0) and order rows (item_type 1). OrderAdapter receives
     * this same list, and click positions index into it directly.
     */
    private ArrayList<OrderBean> booksDatasList;
    private PrintUtil printUtil;

    protected static final int HTTP_DEFAULT_POST = 1;   //进入页面时加载接口的key
    protected static final int HTTP_REFRESH_POST = 2;   //下拉刷新接口的key
    protected static final int HTTP_LOADMORE_POST = 3; //加载更多接口的key
    /**
     * Page number for load-more requests. Example: at 2, onLoadMore raises it to 3, and an empty
     * reply drops it back to 2, so the next load-more asks for page 3 again.
     */
    private int pageNum = 1; //多页加载时的页数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_life_transaction_manager, null);
        mContext = getActivity();
        // init must run before setListener, because init creates listView and setListener attaches
        // the click handler to it.
        init();
        setListener();
        return view;
    }

    private void init() {
        mTitleBar = (TitleBar) view.findViewById(R.id.transaction_manager_titlebar);

        mTitleBar.setRightImage(R.drawable.icon_search_grey, 20, 20);

        // The daily-bill button is added only when printManager is non-null. onDestroy still calls
        // destory on printUtil either way.
        printUtil = new PrintUtil(mContext, R.drawable.icon_alipay_wechat_pay);
        if (printUtil.printManager != null) {
            addTodayBillView();
        }

        mTitleBar.setTopBarListener(this);
        mTitleBar.setTitleBarGreenStyle(false);
        Bundle bundle = getArguments();
        // Role is read with a default of -1 when unset. Role 0 turns the left side into a text
        // button that opens reconciliation (see leftClick). Other roles show the left side only
        // when the argument showLeft is 1.
        int role = (int) SPUtils.get(getActivity(), "role", -1);
        if (role == 0) {
            mTitleBar.setLeftText("对账");
            mTitleBar.setLeftTextVisibility(true);
            mTitleBar.setLeftImageVisable(View.GONE);

            mTitleBar.setLeftTextPadding(15, 0, 0, 0);
        } else {
            mTitleBar.setLeftVisibility(bundle != null && bundle.getInt("showLeft") == 1);
        }

        // The title depends on the showLeft argument alone, whatever the role.
        mTitleBar.setTitleText(bundle != null && bundle.getInt("showLeft") == 1 ? "交易记录" : "我的账单");

        listView = (PinnedSectionListView) view.findViewById(R.id.transaction_manager_lv);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.listview_selector_color);
        // Image loading is paused during a fling but not during a touch scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        booksDatasList = new ArrayList<OrderBean>();
        booksAdapter = new OrderAdapter(mContext, booksDatasList);
        listView.setAdapter(booksAdapter);

        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The empty-state header is shown or hidden by setNoDataVisibility after each successful
        // load.
        listView.addHeaderView(R.layout.listview_nodata, "您还没有交易记录~", -1);

        // Only the first load shows a dialog; refresh and load-more pass false.
        postHttp(Config.URL_LIFECIRCLE_ORDERLIST, HTTP_DEFAULT_POST, true);  //HTTP_DEFAULT_POST 1,默认加载

    }


    /**
     * Adds a "日结单" text button to the title bar. Tapping it fetches today's totals, asks for
     * confirmation, then prints through printUtil.
     */
    private void addTodayBillView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the button just to the left of the title bar's right text view.
        params.addRule(RelativeLayout.LEFT_OF, mTitleBar.getRightText().getId());
        TextView chargeText = new TextView(mContext);
        chargeText.setText("日结单");
        chargeText.setTextSize(15);
        chargeText.setGravity(Gravity.CENTER_VERTICAL);
        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does nothing unless isPrintFinish returns true. A failed request or a
                // non-200 result also ends without any feedback.
                if (printUtil.isPrintFinish(mContext)) {
                    HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_TODAYBILL, Config.URL_TODAYBILL);
                    httpUtil.send(new HttpInterface.HttpUtilListener() {
                        @Override
                        public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                            if (json.getInt("result") == 200) {
                                // A JSON null read with getString comes back as the text "null",
                                // which is shown as "0".
                                printUtil.todayMoney = json.getString("todayMoney").equals("null") ? "0" : json.getString("todayMoney");
                                printUtil.todayOrderCount = json.getString("todayBillCount");
                                // Printing happens only on the right (confirm) button; the left
                                // button just closes the dialog.
                                new DialogFactory().getDialog(mContext, "打印日结单", "取消", "确认", new DialogFactory.MDialogListener() {
                                    @Override
                                    public void leftbt(int key) {
                                    }

                                    @Override
                                    public void rightbt(int key) {
                                        printUtil.printTodayBill();

                                    }
                                });

                            }
                        }

                        @Override
                        public void ErrOperation(VolleyError error, int key, int posTag) {
                        }
                    });
                }
            }
        });
        mTitleBar.addChildView(chargeText, params);
    }

    /**
     * Requests one page of orders. The key decides whether the rows replace the list or are
     * appended, and whether pageNum is sent or page 1 is used.
     */
    private void postHttp(String url, final int key, boolean isShowDialog) {
        HttpUtil hu = new HttpUtil(mContext, url, "url");
        hu.add("page", key == HTTP_LOADMORE_POST ? Integer.toString(pageNum) : "1"); //加载更多时取pageNum页，否则取第1页
        // The callbacks compare the key they are handed back against the HTTP_* constants, rather
        // than the outer key.
        hu.setKey(key);  //自定义HttpUtil的setKey类的key,目的是分开各次接口的请求时不混淆
        hu.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                // Both indicators are stopped whichever one started the request, so neither is
                // left spinning.
                listView.stopLoadMore();
                listView.stopRefresh();
                if (json.getInt("result") == 200) {
                    // A default load or refresh rebuilds the list from page 1, and resets pageNum
                    // so a later load-more asks for page 2.
                    if (key != HTTP_LOADMORE_POST) {
                        booksDatasList.clear();
                        monthList.clear();

                        pageNum = 1;
                    }
                    JSONArray dataArray = json.getJSONArray("data");

                    int outLength = dataArray.length();
                    // Undoes onLoadMore's increment when the requested page is empty.
                    if (outLength <= 0 && key == HTTP_LOADMORE_POST) {  //点击上拉加载更多时，如果数据源为空，就将页数递减回去。
                        pageNum--;
                    }
                    for (int out = 0; out < outLength; out++) {

                        // Each element of the outer data array holds its own data array of orders.
                        // They are flattened in the order received.
                        JSONArray jsonArray = dataArray.getJSONObject(out).getJSONArray("data"); //获取data里的数据源，可能有多个元素
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {

                            JSONObject date = jsonArray.getJSONObject(i);

                            // A header row is inserted before the first order of each new month,
                            // with title set from month and time from yearMonth. Example: orders
                            // in months A, A, B produce header A, order, order, header B, order.
                            if (!monthList.contains(date.getString("month"))) {
                                OrderBean bookTitle = new OrderBean();
                                bookTitle.item_type = 0;
                                bookTitle.title = date.getString("month");
                                bookTitle.time = date.getString("yearMonth");

                                booksDatasList.add(bookTitle);

                                monthList.add(date.getString("month"));
                            }

                            int payWay = date.getInt("payWay"); //支付方式(从哪里支付，比如微信公众号，刷卡，扫码)
                            int payType = date.getInt("payType");//支付类型(如微信，支付宝，会员消费，会员充值)

                            OrderBean booksData = new OrderBean();
                            booksData.item_type = 1;
                            booksData.money = date.getString("money");
                            booksData.time = date.getString("day");
                            booksData.type = date.getInt("type");
                            booksData.week = date.getString("week");
                            booksData.orderNumber = date.getString("orderNo");
                            // The name comes from realName for payType 3 or 5, otherwise from
                            // nickName.
                            booksData.nickname = (payType == 3 || payType == 5) ? date.getString("realName") : date.getString("nickName");  //payType为3或5时取真名

                            // An empty name falls back to a label chosen by payWay (1, 3, 4, or a
                            // generic one). payType 3 or 4 then overrides that label. Example:
                            // payWay 3 with payType 4 gives "会员充值".
                            if (booksData.nickname.equals("")) {
                                booksData.nickname = payWay == 1 ? "公众号支付" : payWay == 3 ? "刷卡支付" : payWay == 4 ? "扫码支付" : "用户付款";
                                if (payType == 3) {
                                    booksData.nickname = "会员消费";
                                }

                                if (payType == 4) {
                                    booksData.nickname = "会员充值";
                                }

                            }
                            //根据后台返回的payType赋值payType图片(微信,支付宝,京东图标)
                            switch (payType) {
                                // The payType field of OrderBean holds a drawable id, and the
                                // click handler compares it later. It is not assigned here for
                                // payType values other than 1, 2 and 5.
                                case 1:
                                    booksData.payType = R.drawable.icon_order_wechat;
                                    break;
                                case 2:
                                    booksData.payType = R.drawable.icon_order_ailpay;
                                    break;

                                case 5:
                                    booksData.payType = R.drawable.icon_order_jd;
                                    break;

                            }
                            //根据后台返回的payType赋值消费类型图片(消费,充值,普通支付图标)
                            booksData.consumeType = payType == 3 ? R.drawable.icon_order_consume : (payType == 4 ? R.drawable.icon_order_recharge : R.drawable.icon_order_pay);

                            // The icon is picked from payType, while imgUrl separately carries the
                            // server's head image.
                            booksData.img = (payType == 3) ? R.drawable.icon_member_consume : (payType == 4 ? R.drawable.icon_member_recharge : R.drawable.icon_public);
                            booksData.imgUrl = date.getString("headImg");
                            //添加数据源到booksDatasList
                            booksDatasList.add(booksData);

                        }

                    }

                    // The adapter is handed the same list instance after every successful load.
                    booksAdapter.onDateChange(booksDatasList);

                    // Load-more is enabled only after the first successful response.
                    listView.setPullLoadEnable(true);
                    listView.setNoDataVisibility(booksDatasList.size() <= 0);
                } else if (key == HTTP_LOADMORE_POST && pageNum > 1) {
                    pageNum--;
                }


            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {
                listView.stopLoadMore();
                listView.stopRefresh();
                // A network error rolls the page back only for load-more and only above 1. A
                // failed refresh leaves both the list and pageNum as they were.
                if (pageNum > 1) {
                    if (key == HTTP_LOADMORE_POST) {
                        pageNum--;
                    }
                }
            }
        }, isShowDialog);

    }

    /**
     * Starts an activity with optional extras. REORDER_TO_FRONT brings an existing instance of
     * that activity forward instead of stacking a new one.
     */
    private void gotoActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private void setListener() {

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 标题项不响应点击
                if (booksDatasList.get(position).item_type != 0) {
                    // Only order rows reach here, because header rows are skipped. isAilpay is
                    // found by comparing the stored drawable id with the Alipay icon.
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNo", booksDatasList.get(position).orderNumber);
                    bundle.putInt("type", booksDatasList.get(position).type);
                    bundle.putString("nickname", booksDatasList.get(position).nickname);
                    bundle.putString("img", booksDatasList.get(position).imgUrl);
                    bundle.putBoolean("isAilpay", booksDatasList.get(position).payType == R.drawable.icon_order_ailpay);
                    bundle.putInt("payType", booksDatasList.get(position).payType); //支付类型
                    gotoActivity(OrderDetailActivity.class, bundle);
                }
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases printUtil, which init always creates, even when no button was added.
        printUtil.destory();
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1 without a dialog, and a successful reply replaces the
        // whole list.
        postHttp(Config.URL_LIFECIRCLE_ORDERLIST, HTTP_REFRESH_POST, false);
    }

    @Override
    public void onLoadMore() {
        // pageNum is raised before the request because postHttp reads it for the page parameter;
        // the callbacks lower it again when needed.
        pageNum++;
        postHttp(Config.URL_LIFECIRCLE_ORDERLIST, HTTP_LOADMORE_POST, false);

    }


    @Override
    public void leftClick(View view) {

        // Uses the same stored role as init, so the left button's action matches what it shows.
        int role = (int) SPUtils.get(getActivity(), "role", -1);
        if (role == 0) {
            // For role 0, the left text opens reconciliation.
            gotoActivity(LifeCheckBillActivity.class, null);
        } else {
            // For other roles, the left button closes the hosting activity.
            getActivity().finish();
        }

    }

    @Override
    public void rightClick(View view) {
        // The right search icon opens the transaction search screen without extras.
        gotoActivity(TransactionManagerSearchActivity.class, null);

    }
}
