/*
 * Shows bills for a day, week or month period as swipeable tabs, each with its own paged order
 * list and two totals (income and member card balance). The intent's "position" extra picks the
 * period type; initTitles builds parallel lists of tab titles and per-tab date strings, initView
 * makes one list view, adapter and data list per title, and setEvent wires the tab indicator so
 * that the first visit to a tab requests its totals and its list. Every request is tagged with the
 * current tab index, and the response handlers use that tag to route results back to that tab.
 * Picking a date in the dialog rebuilds titles and dates, clears the caches and reloads from tab
 * 0.
 */
package com.meltara.app.morning.activity.lifebill;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.advance.TransactionManagerSearchActivity;
import com.meltara.app.morning.adapter.HorizontalViewCommonAdapter;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.adapter.ViewPagerAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.bean.TotalMoney;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.view.DateDialogFactory;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.ViewPagerIndicator;
import com.meltara.app.morning.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date dialog callback so selectTime can rebuild the tabs for a picked day or
 * month.
 */
public class LifeBillActivity extends BaseActivity implements DateDialogFactory.IDateDialogListener {
    private ViewPagerIndicator billMenu;
    /**
     * Horizontal strip that shows the two totals through BillTotalAdapter.
     */
    private HorizontalView billTotalmoney;

    private DateDialogFactory dateDialogFactory;
    private Dialog timeDialog;
    /**
     * Tab titles; each index is also the page index used by listViews, booksDatasLists,
     * booksAdapters and selects.
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * Title labels with a "(元)" suffix, kept in step with titles whenever titles is built or
     * rebuilt.
     */
    private List<String> leiJiTitles = new ArrayList<String>();


    /**
     * Per-page list views, data lists and adapters, filled in the same order in initView so one
     * index selects all three for a page.
     */
    private List<View> listViews;
    private List<ArrayList<OrderBean>> booksDatasLists;
    private List<OrderAdapter> booksAdapters;

    /**
     * Index of the visible tab; addHttpParams stamps it on each request as posTag.
     */
    private int mPosition = 0;

    private ViewPagerAdapter pageAdapter;

    private ViewPager billViewpager;

    private BillTotalAdapter billTotalAdapter;

    private List<TotalMoney> billTotals;
    /**
     * 0 日账单
     * 1 周账单
     * 2 月账单
     */
    private int type;
    /**
     * Tab indexes whose data has already been requested since the last reset, so revisiting a tab
     * does not fire the requests again.
     */
    private List<Integer> positions = new ArrayList<Integer>();
    /**
     * Request date string for each tab, read by onPageSelected to update select for the day and
     * month types.
     */
    private List<String> selects = new ArrayList<String>();

    private ListViewItem listViewItem;
    private TextView leijiTV,memberTv;
    /**
     * Current date as "yyyy-MM-dd" for the day type or "yyyy-MM" for the month type; stays null
     * for the week type.
     */
    private String nowTime;
    /**
     * Date sent as the "date" parameter for the day and month types.
     */
    private String select;

    /**
     * Totals per tab, keyed by tab title and holding [money, totalBalance]; because the key is the
     * title, selectTime must clear it whenever titles change.
     */
    private Map<String,String[]> totalsCache = new HashMap<>();
    /**
     * Matches the literal httpType 4 used for totals requests and checked in httpOperation.
     */
    private final int HTTP_GET_TOTAL = 4;

    public LifeBillActivity() {
        super(R.layout.activity_life_bill);
    }

    @Override
    protected void init() {
        mTitleBar.setRightImage(R.drawable.icon_search_grey,20,20);
        // getExtras() must not be null here; the int chooses the branch in initTitles,
        // addHttpParams and selectTime.
        type = getIntent().getExtras().getInt("position");
        booksDatasLists = new ArrayList<ArrayList<OrderBean>>();
        booksAdapters = new ArrayList<OrderAdapter>();
        listViews = new ArrayList<View>();
        pageAdapter = new ViewPagerAdapter(listViews, mContext);
        // Replaces the list created by the field initializer, so initTitles fills this new
        // instance.
        titles = new ArrayList<>();
        billTotals = new ArrayList<>();
        initTitles();
    }

    @Override
    public void rightClick(View v) {
        gotoActivity(TransactionManagerSearchActivity.class,null);
    }

    /**
     * Builds the titles, labels, starting totals and, for the day and month types, the date dialog
     * and per-tab dates, then sets select to nowTime. The week type makes no dialog and no dates,
     * so select stays null and onPageSelected skips the date lookup for it.
     */
    private void initTitles(){
        switch (type){
            case 0:
                mTitleBar.setTitleText("日账单");
                titles.add("今日");
                titles.add("昨日");
                titles.add("前日");
                leiJiTitles.add("今日(元)");
                leiJiTitles.add("昨日(元)");
                leiJiTitles.add("前日(元)");
                billTotals.add(new TotalMoney("0","收入总额(元)", R.drawable.icon_bill_income));
                billTotals.add(new TotalMoney("0","会员卡余额(元)", R.drawable.icon_bill_member));
                dateDialogFactory = new DateDialogFactory();
                timeDialog = dateDialogFactory.getTimeDialog(mContext,this);

                // Calendar.MONTH is zero-based, so one is added, and %02d pads it: a MONTH value
                // of 0 becomes "01".
                nowTime = String.format("%d-%02d-%02d",Calendar.getInstance().get(Calendar.YEAR),(Calendar.getInstance().get(Calendar.MONTH)+1),Calendar.getInstance().get(Calendar.DATE));
                Date d = null;
                try {
                    // Parsing back to a Date gives a midnight value that the Calendar below can
                    // step back one day at a time.
                    d = new SimpleDateFormat("yyyy-MM-dd").parse(nowTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // Index 0 is the current day; each add below moves one calendar day back, crossing
                // month and year ends as Calendar handles them.
                selects.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                //减一天
                c.add(Calendar.DATE, -1);// 通过日期减一天来改变时间
                Date end = c.getTime();
                selects.add(new SimpleDateFormat("yyyy-MM-dd").format(end));
                //减一天
                c.add(Calendar.DATE, -1);// 通过日期减一天来改变时间
                end = c.getTime();
                selects.add(new SimpleDateFormat("yyyy-MM-dd").format(end));

                break;
            case 1:
                mTitleBar.setTitleText("周账单");
                titles.add("本周");
                titles.add("上周");
                leiJiTitles.add("本周(元)");
                leiJiTitles.add("上周(元)");
                billTotals.add(new TotalMoney("0","收入总额(元)", R.drawable.icon_bill_income));
                billTotals.add(new TotalMoney("0","会员卡余额(元)", R.drawable.icon_bill_member));
                break;
            case 2:
                mTitleBar.setTitleText("月账单");
                titles.add("本月");
                titles.add("上月");
                leiJiTitles.add("本月(元)");
                leiJiTitles.add("上月(元)");
                billTotals.add(new TotalMoney("0","收入总额(元)", R.drawable.icon_bill_income));
                billTotals.add(new TotalMoney("0","会员卡余额(元)", R.drawable.icon_bill_member));
                dateDialogFactory = new DateDialogFactory();
                timeDialog = dateDialogFactory.getTimeDialog(mContext,this);
                // Month type reuses the same dialog with its day selector turned off.
                dateDialogFactory.hintDayMenu();
                nowTime = String.format("%d-%02d",Calendar.getInstance().get(Calendar.YEAR),(Calendar.getInstance().get(Calendar.MONTH)+1));
                Date d1 = null;
                try {
                    d1 = new SimpleDateFormat("yyyy-MM").parse(nowTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar c1 = Calendar.getInstance();
                c1.setTime(d1);
                // Month type adds three month strings here, one more than its two titles.
                selects.add(new SimpleDateFormat("yyyy-MM").format(c1.getTime()));
                //减一月
                c1.add(Calendar.MONTH, -1);// 通过月份减一来改变时间
                Date end1 = c1.getTime();
                selects.add(new SimpleDateFormat("yyyy-MM").format(end1));
                c1.add(Calendar.MONTH, -1);// 通过月份减一来改变时间
                end1 = c1.getTime();
                selects.add(new SimpleDateFormat("yyyy-MM").format(end1));
        }
        select = nowTime;
    }


    @Override
    protected void addHttpParams(HttpUtil httpUtil, int httpType) {
        httpUtil.setIsShouldCancelTag(false);
        // posTag comes back in httpOperation and httpErrOperation, so a response updates the tab
        // that was current when the request was built, even if the user has since swiped away.
        httpUtil.setPosTag(mPosition);
        // Load-more (httpType 3) sends the page adapter's current pageNum, already increased by
        // onLoadMore; every other request asks for page 1.
        httpUtil.add("page", httpType == 3 ? Integer.toString(booksAdapters.get(mPosition).pageNum) : "1");
        switch (type){
            case 0:
                httpUtil.add("dateType","2");
                httpUtil.add("date",select);
                break;
            case 1:
                // Week type sends no date; the tab index picks the dateType, so tab 0 sends "3"
                // and tab 1 sends "4".
                httpUtil.add("dateType",Integer.toString(mPosition+3));
                break;
            case 2:
                httpUtil.add("dateType","1");
                httpUtil.add("date",select);
                break;
        }

    }

    @Override
    protected void httpErrOperation(int httpType, int posTag) {
        XListView xListView = (XListView) listViews.get(posTag);
        xListView.stopLoadMore();
        xListView.stopRefresh();
        if (booksAdapters.get(posTag).pageNum > 1 && httpType == 3) {
            booksAdapters.get(posTag).pageNum--;
        }
    }

    @Override
    protected void httpOperation(JSONObject mJsonObject, int httpType, int posTag) throws JSONException {
        // Totals response: text views are only written when the tagged tab is still visible, but
        // the values are cached either way so onPageSelected can show them later.
        if (httpType == 4) {
            if (mJsonObject.getInt("result") == 200) {
                if (posTag == mPosition) {
                    // leijiTV and memberTv are the money views captured by
                    // BillTotalAdapter.convert for positions 0 and 1.
                    leijiTV.setText(mJsonObject.getString("money"));
                    memberTv.setText(mJsonObject.getString("totalBalance"));
                }
                String[] tits = {mJsonObject.getString("money"),mJsonObject.getString("totalBalance")};
                totalsCache.put(titles.get(posTag),tits);
            }
        } else {
            XListView xListView = (XListView) listViews.get(posTag);
            ArrayList<OrderBean> lists = booksDatasLists.get(posTag);
            OrderAdapter adapter = booksAdapters.get(posTag);
            // 停止刷新和加载
            xListView.stopLoadMore();
            xListView.stopRefresh();
            if (mJsonObject.getInt("result") == 200) {
                // Refresh (2) and first load (1) replace the list and restart paging; only
                // load-more (3) appends. A non-200 result leaves the existing list untouched and
                // rolls a load-more page back.
                if (httpType != 3) {
                    lists.clear();
                    adapter.pageNum = 1;
                }
                JSONArray rl = mJsonObject.getJSONArray("data");
                int len = rl.length();
                // An empty load-more page undoes the pageNum increase made in onLoadMore, so a
                // later load-more retries that page.
                if (len <= 0 && httpType == 3) {
                    adapter.pageNum--;
                }
                for (int i = 0; i < len; i++) {
                    JSONObject arrayObj = rl.getJSONObject(i);
                    OrderBean item = new OrderBean();
                    item.item_type = 1;
                    item.money = arrayObj.getString("money");
                    item.time = arrayObj.getString("day");
                    item.type = arrayObj.getInt("type");
                    item.week = arrayObj.getString("week");
                    item.orderNumber = arrayObj.getString("orderNo");
                    int payWay = arrayObj.getInt("payWay");
                    int payType = arrayObj.getInt("payType");
                    // Member payments (payType 3 or 5) show realName, all others nickName.
                    item.nickname = payType == 3 || payType == 5 ? arrayObj
                            .getString("realName") : arrayObj.getString("nickName");
                    // Empty names fall back to a label chosen by payWay, and payType 3 or 4 then
                    // overrides that; for example payType 4 with an empty nickName ends as the
                    // recharge label whatever payWay is.
                    if (item.nickname.equals("")) {
                        item.nickname = payWay == 1 ? "公众号支付"
                                : payWay == 3 ? "刷卡支付"
                                : payWay == 4 ? "扫码支付"
                                : "用户付款";
                        if (payType == 3) {
                            item.nickname = "会员消费";
                        }
                        if (payType == 4) {
                            item.nickname = "会员充值";
                        }
                    }
                    // Only payType 1, 2 and 5 set an icon here; any other value leaves
                    // item.payType as the bean already holds it.
                    switch (payType) {
                        case 1:
                            item.payType = R.drawable.icon_order_wechat;
                            break;
                        case 2:
                            item.payType = R.drawable.icon_order_ailpay;
                            break;
                        case 5:
                            item.payType = R.drawable.icon_order_jd;
                            break;
                    }
                    // payType 3 gets the consume icon, 4 the recharge icon, anything else the pay
                    // icon; item.img below follows the same three-way split.
                    item.consumeType = payType == 3 ?
                            R.drawable.icon_order_consume
                            :
                            payType == 4 ?
                                    R.drawable.icon_order_recharge
                                    :
                                    R.drawable.icon_order_pay
                    ;
                    item.img = payType == 3 ?
                            R.drawable.icon_member_consume
                            :
                            payType == 4 ?
                                    R.drawable.icon_member_recharge
                                    :
                                    R.drawable.icon_public
                    ;
                    item.imgUrl = arrayObj.getString("headImg");

                    lists.add(item);
                }
                // Pushes the rebuilt list to the adapter and shows the no-data header only when
                // the list ended up empty.
                adapter.onDateChange(lists);
                xListView.setPullLoadEnable(true);
                xListView.setNoDataVisibility(lists.size() <= 0 ? true
                        : false);
            } else if (httpType == 3 && adapter.pageNum > 1) {
                adapter.pageNum--;
            }
        }
    }

    @Override
    protected void initView() {
        listViewItem = (ListViewItem) getView(R.id.life_bill_time);
        // The date picker row is hidden for the week type, which has no dialog.
        listViewItem.setVisibility(type == 1?View.GONE:View.VISIBLE);
        listViewItem.setTitleText(select);
        billViewpager = (ViewPager) findViewById(R.id.bill_viewpager);
        billMenu = (ViewPagerIndicator) findViewById(R.id.bill_menu);
        billTotalmoney = (HorizontalView) findViewById(R.id.bill_total_money);
        for (int i = 0; i < titles.size(); i++) {
            ArrayList<OrderBean> lists = new ArrayList<OrderBean>();
            final OrderAdapter adapter = new OrderAdapter(mContext, lists);
            XListView xListView = new XListView(mContext);
            xListView.setPullRefreshEnable(true);
            xListView.setDividerHeight(0);
            xListView.setAdapter(adapter);
            // Opens the order detail for the tapped row; isAilpay is derived by comparing the
            // stored icon id with the Alipay drawable.
            xListView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle args = new Bundle();
                    args.putString("orderNo",adapter.getItem(position).orderNumber);
                    args.putInt("type",adapter.getItem(position).type);
                    args.putBoolean("isAilpay", adapter.getItem(position).payType == R.drawable.icon_order_ailpay);
                    args.putString("nickname", adapter.getItem(position).nickname);
                    args.putString("img",adapter.getItem(position).imgUrl);
                    gotoActivity(OrderDetailActivity.class, args);
                }
            });
            xListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    postHttp(Config.URL_ORDER_INCOMEBYTIME,4,false);
                    postHttp(Config.URL_ORDER_BILLLIST, 2, false);
                }

                @Override
                public void onLoadMore() {
                    // pageNum is raised before posting so addHttpParams sends the next page;
                    // failures and empty pages roll it back.
                    adapter.pageNum++;
                    postHttp(Config.URL_ORDER_BILLLIST, 3, false);
                }
            });
            // Header row holding the empty-list message that setNoDataVisibility shows or hides.
            xListView.addHeaderView(R.layout.listview_nodata, "您还没有交易记录~", -1);

            booksDatasLists.add(lists);
            booksAdapters.add(adapter);
            listViews.add(xListView);
        }
        // Tab 0 is loaded here, so onPageSelected must not load it again.
        positions.add(mPosition);
        postHttp(Config.URL_ORDER_INCOMEBYTIME,4,true);
        postHttp(Config.URL_ORDER_BILLLIST, 1, true);
    }

    @Override
    protected void setEvent() {
        billViewpager.setAdapter(pageAdapter);
        billMenu.setTextSelectColor(0xff5bbb00);
        billMenu.setTextDefaultColor(0xff515151);
        billMenu.setVisibleTabCount(titles.size());
        billMenu.setTabItemTitles(titles);
        billMenu.setViewPager(billViewpager, 0);
        billMenu.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Week type has no per-tab dates, so select is only updated for the day and month
                // types.
                if(type!=1){
                    select = selects.get(position);
                    listViewItem.setTitleText(select);
                }
                mPosition = position;
                // The first visit to a tab loads its totals and page 1; a later visit only
                // restores totals from the cache, leaving the list as it was last loaded.
                if (!positions.contains(position)) {
                    positions.add(position);
                    postHttp(Config.URL_ORDER_INCOMEBYTIME, 4, true);
                    postHttp(Config.URL_ORDER_BILLLIST, 1, true);
                }else{
                    if(totalsCache.containsKey(titles.get(position))){
                        leijiTV.setText(totalsCache.get(titles.get(position))[0]);
                        memberTv.setText(totalsCache.get(titles.get(position))[1]);
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        billTotalAdapter = new BillTotalAdapter(mContext, billTotals);
        // Each totals item is given 95 dp converted to pixels for this screen.
        billTotalmoney.setAdapter(billTotalAdapter, DensityUtils.dp2px(this, 95));
    }

    @Override
    protected void setListener() {
        listViewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // timeDialog is only created for the day and month types, so the week type ignores
                // taps.
                if(timeDialog!=null){
                    timeDialog.show();
                }
            }
        });
    }

    @Override
    public void selectTime(int year, int moth, int day) {
        switch (type){
            case 0:
                try {
                    titles.clear();
                    leiJiTitles.clear();
                    selects.clear();
                    // The totals cache is keyed by titles, which are about to change, so old
                    // entries must not survive.
                    totalsCache.clear();
                    String timePtn = "MM-dd";
                    select = String.format("%d-%02d-%02d",year, moth, day);
                    Logger.e("nowTime"+nowTime);
                    Logger.e("select"+select);
                    listViewItem.setTitleText(select);
                    if (select.equals(nowTime)) {
                        titles.add("今日");
                        titles.add("昨日");
                        titles.add("前日");
                        leiJiTitles.add("今日(元)");
                        leiJiTitles.add("昨日(元)");
                        leiJiTitles.add("前日(元)");
                        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(select);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        selects.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                        //减一天
                        c.add(Calendar.DATE, -1);// 通过日期减一天来改变时间
                        Date end = c.getTime();
                        selects.add(new SimpleDateFormat("yyyy-MM-dd").format(end));
                        //减一天
                        c.add(Calendar.DATE, -1);// 通过日期减一天来改变时间
                        end = c.getTime();
                        selects.add(new SimpleDateFormat("yyyy-MM-dd").format(end));
                    } else {
                        Date d = new SimpleDateFormat("yyyy-MM-dd").parse(select);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        // Tabs show "MM-dd" while selects keeps the full "yyyy-MM-dd" sent to the
                        // server.
                        titles.add(new SimpleDateFormat(timePtn).format(c.getTime()));
                        leiJiTitles.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())+"(元)");
                        selects.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                        c.add(Calendar.DATE, -1);// 通过日期减一天来改变时间
                        titles.add(new SimpleDateFormat(timePtn).format(c.getTime()));
                        leiJiTitles.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())+"(元)");
                        selects.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                        c.add(Calendar.DATE, -1);// 通过日期减一天来改变时间
                        titles.add(new SimpleDateFormat(timePtn).format(c.getTime()));
                        leiJiTitles.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())+"(元)");
                        selects.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                    }

                    billMenu.setTabItemTitles(titles);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    titles.clear();
                    leiJiTitles.clear();
                    selects.clear();
                    totalsCache.clear();
                    String timePtn = "yyyy-MM";
                    select = String.format("%d-%02d",year, moth);
                    listViewItem.setTitleText(select);
                    Logger.e("nowTime"+nowTime);
                    Logger.e("select"+select);
                    if (select.equals(nowTime)) {
                        titles.add("本月");
                        titles.add("上月");
                        leiJiTitles.add("本月(元)");
                        leiJiTitles.add("上月(元)");
                        // Current month: two tabs, this month and the one before, computed by
                        // stepping a Calendar back one month.
                        selects.add(select);
                        Date d = new SimpleDateFormat("yyyy-MM").parse(select);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        //减一月
                        c.add(Calendar.MONTH, -1);// 通过月份减一来改变时间
                        Date end = c.getTime();
                        selects.add(new SimpleDateFormat("yyyy-MM").format(end));
                    } else {
                        // Another month: the picked "yyyy-MM" string is the first title and the
                        // month before is the second.
                        titles.add(select);
                        leiJiTitles.add(select+"(元)");
                        selects.add(select);
                        Date d = new SimpleDateFormat("yyyy-MM").parse(select);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        c.add(Calendar.MONTH, -1);// 通过月份减一来改变时间
                        titles.add(new SimpleDateFormat(timePtn).format(c.getTime()));
                        leiJiTitles.add(new SimpleDateFormat("yyyy-MM").format(c.getTime())+"(元)");
                        selects.add(new SimpleDateFormat("yyyy-MM").format(c.getTime()));
                    }
                    billMenu.setTabItemTitles(titles);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
        // All tabs must reload for the new dates, so the loaded set is emptied.
        positions.clear();
        // setCurrentItem(0) fires no page change when already on page 0, so load here
        boolean isChange;
        // True when tab 0 is already showing; any other page is switched to tab 0 and its
        // onPageSelected does the load.
        isChange = mPosition == 0;
        mPosition = 0;
        billMenu.setCurrentItem(0);
        if (isChange) {
            positions.add(mPosition);
            postHttp(Config.URL_ORDER_BILLLIST, 1, true);
            postHttp(Config.URL_ORDER_INCOMEBYTIME, 4, true);
        }
    }

    /**
     * Binds the two TotalMoney entries (index 0 income, index 1 member balance) to the strip and
     * keeps their money text views in leijiTV and memberTv for the totals handlers.
     */
    class BillTotalAdapter extends HorizontalViewCommonAdapter<TotalMoney> {

        public BillTotalAdapter(Context context, List<TotalMoney> objectList) {
            super(context, objectList, R.layout.bill_money_item);
        }

        @Override
        public void convert(ViewHolder viewHolder, TotalMoney totalMoney) {
            // The image is only shown when the entry carries an image resource; otherwise the view
            // is removed from layout.
            if(totalMoney.img != null){
                viewHolder.setImageRes(R.id.member_total_img,totalMoney.img);
                viewHolder.getView(R.id.member_total_img).setVisibility(View.VISIBLE);
            }else{
                viewHolder.getView(R.id.member_total_img).setVisibility(View.GONE);
            }
            // Row position decides which field receives the view: position 0 matches the "money"
            // value, position 1 matches "totalBalance".
            if(viewHolder.getPosition() == 0){
                leijiTV = (TextView) viewHolder.getView(R.id.member_total_money);
            }
            if(viewHolder.getPosition() == 1){
                memberTv = (TextView) viewHolder.getView(R.id.member_total_money);
            }
            viewHolder.setText(R.id.member_total_money_hint, totalMoney.name);
            viewHolder.setText(R.id.member_total_money, totalMoney.value);
        }
    }


}
