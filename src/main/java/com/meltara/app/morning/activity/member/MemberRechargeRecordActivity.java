/*
 * Shows a store-filtered, paged list of member recharge records grouped under month header rows,
 * topped by a header with two recharge totals and a search entry. initView builds the header and
 * adapter, then sends the totals request and the first page request. Pull-to-refresh, load-more
 * and store changes from the shared observer subject send further requests, and addHttpParams
 * fills their parameters from stores and pageNum. httpOperation and httpErrOperation handle each
 * reply by its request id: they either rebuild the totals adapter or merge JSON records into
 * booksDatasList. A one-time guide overlay is created in init and placed once the first successful
 * totals reply has been laid out.
 */
package com.meltara.app.morning.activity.member;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CommonGuide;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.PinnedSectionListView;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeRecordActivity extends BaseActivity implements XListView.IXListViewListener,
        MemberRechargeObserverSubject.IMemberRechargeObserverSubject{
    /**
     * Request id for the totals call; list calls use 1 (first load), 2 (refresh or store change)
     * and 3 (load more).
     */
    public static final int HTTP_GET_TOTAL_MONEY = 100;

    private HorizontalView horizontalView;
    private PinnedSectionListView listView;
    private View searchView;

    private OrderAdapter booksAdapter;
    private List<OrderBean> booksDatasList;
    /**
     * Month keys that already have a header row in booksDatasList, so each month gets one header
     * even when its records span several pages; it is cleared together with the list.
     */
    private List<String> monthList = new ArrayList<String>();
    /**
     * Page last requested; only load-more (id 3) sends it, and it is stepped back whenever that
     * request fails or returns nothing.
     */
    private int pageNum = 1;

    private TotalMoneyAdapter totalAdapter;
    /**
     * Selected stores string sent with every request; it starts empty and is replaced through
     * updateStores.
     */
    private String stores = "";

    /**
     * Created only while the guide preference is still false; httpOperation reads it under the
     * same check.
     */
    private CommonGuide guide;

    public MemberRechargeRecordActivity() {
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("充值记录");
        mTitleBar.setRightText("选择门店");
        listView = new PinnedSectionListView(this);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
        listView.setXListViewListener(this);
        addViewInBase(listView);
        // The flag becomes true only after the guide is placed on a successful totals reply, so
        // until then a guide is created on each launch.
        if (!(Boolean) SPUtils.get(mContext, "isMemberRechargeGuide", false)){
            guide = new CommonGuide(mContext);
            mRelativeLayout.addView(guide);
        }
        // Registered here and removed in onDestroy, so updateStores reaches this screen only while
        // it exists.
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
        // The current stores value goes along as selected; no result is read back here, and a new
        // choice arrives through updateStores.
        Intent intent = new Intent(mContext, LifeSelectShopCompassActivity.class);
        intent.putExtra("selected", stores);
        intent.putExtra("type", "2");
        startActivity(intent);
    }

    @Override
    protected void initView() {
        View header = LayoutInflater.from(mContext).inflate(R.layout.member_recharge_activity, null);
        horizontalView = (HorizontalView)header.findViewById(R.id.member_total_money_view);

        searchView = header.findViewById(R.id.member_search_view);
        // 背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xfff4f3f8);
        drawable.setCornerRadius(DensityUtils.dp2px(mContext, 5));

        // setBackground exists only from API 16 (JELLY_BEAN), so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            searchView.setBackground(drawable);
        } else{
            searchView.setBackgroundDrawable(drawable);
        }

        horizontalView.setListener(new HorizontalView.IHorizontalViewListener() {
            @Override
            public void onClick(int id, View view) {
                // Only the first total cell opens the recharge-type menu, carrying the current
                // store filter.
                if (id == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("stores", stores);
                    gotoActivity(MemberRechargeTypeActivity.class, bundle);
                }
            }
        });

        listView.addHeaderView(header);

        // No-data header with its message; setNoDataVisibility toggles it after each list reply.
        listView.addHeaderView(R.layout.listview_nodata, "您还没有会员充值记录~", -1);
        // 装入adapter
        booksDatasList = new ArrayList<OrderBean>();
        booksAdapter = new OrderAdapter(mContext, booksDatasList);
        listView.setAdapter(booksAdapter);

        // Totals and first page are requested together; httpOperation tells their replies apart
        // only by id.
        postHttp(Config.URL_MEMBER_RECHARGETOTAL, HTTP_GET_TOTAL_MONEY, false, Config.URL_MEMBER_RECHARGETOTAL);
        postHttp(Config.URL_MEMBER_RECHARGELIST, 1, true);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                gotoActivity(MemberSearchActivity.class, bundle);
            }
        });

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Month header rows have item_type 0 and open nothing; record rows open the order
                // detail.
                if (booksDatasList.get(position).item_type != 0) {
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
        // Refresh reloads page one and the totals; pageNum is reset to 1 when the list reply
        // arrives.
        postHttp(Config.URL_MEMBER_RECHARGELIST, 2 ,false);
        postHttp(Config.URL_MEMBER_RECHARGETOTAL, HTTP_GET_TOTAL_MONEY, false, Config.URL_MEMBER_RECHARGETOTAL);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so addHttpParams sends the next page; e.g. at page 2 this
        // asks for page 3, and a failed or empty reply brings it back to 2.
        pageNum++;
        postHttp(Config.URL_MEMBER_RECHARGELIST, 3 ,false);
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int id) {
        if (id == HTTP_GET_TOTAL_MONEY) {
            // The totals request gets no page value, and only it has setShouldCache applied.
            httpUtil.setShouldCache();
        } else {
            // Ids 1 and 2 always ask for page 1.
            httpUtil.add("page", id == 3 ? Integer.toString(pageNum) : "1");
        }
        httpUtil.add("stores", stores);
    }

    @Override
    protected void httpErrOperation(int id, int response_result) {
        // Undoes the increment from onLoadMore so the same page is asked for next time.
        if (id == 3) {
            pageNum --;
        }
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject response,
                                 int id, int response_result) throws JSONException {
        // Indicators are stopped for every list reply, whatever its result.
        if (id != HTTP_GET_TOTAL_MONEY) {
            listView.stopLoadMore();
            listView.stopRefresh();
        }
        if (response.getInt("result") == 200) {
            if (id == HTTP_GET_TOTAL_MONEY) {
                List<TotalMoney> totalLists = new ArrayList<TotalMoney>();
                totalLists.add(new TotalMoney(response.getString("money"), "充值总额(元)", R.drawable.icon_recharge_total));
                totalLists.add(new TotalMoney(response.getString("realMoney"), "实际收入(元)", R.drawable.icon_recharge_received));
                totalAdapter = new TotalMoneyAdapter(mContext, totalLists);
                horizontalView.setAdapter(totalAdapter);

                // view.post defers placement until the item has been laid out, so getWidth returns
                // the measured width rather than zero; the flag is saved only after placement.
                if (!(Boolean) SPUtils.get(mContext, "isMemberRechargeGuide", false)) {
                    final View view = horizontalView.getItemView(0).findViewById(R.id.member_total_lin);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            guide.init(view, view.getWidth(), R.drawable.member_recharge_type_guide, mRelativeLayout);
                            SPUtils.put(mContext, "isMemberRechargeGuide", true);
                        }
                    });
                }
            } else {
                // Ids 1 and 2 replace the list; id 3 appends and keeps monthList, so no month
                // header repeats.
                if (id != 3) {
                    booksDatasList.clear();
                    monthList.clear();
                    pageNum = 1;
                }

                JSONArray array = response.getJSONArray("data");
                int len = array.length();
                // An empty load-more page means no more data, so the page counter is rolled back.
                if (len <= 0 && id == 3) {
                    pageNum --;
                }
                for (int i = 0; i < len; i++) {
                    // Each element of data is a group holding its own data array of records, and
                    // every record carries its month. E.g. records of the same month arriving on
                    // pages 1 and 2 get a single header row, added before the first of them.
                    JSONArray json1 = array.getJSONObject(i).getJSONArray("data");
                    int lent = json1.length();
                    for (int j = 0; j < lent; j++) {
                        JSONObject json = json1.getJSONObject(j);
                        if (!monthList.contains(json.getString("month"))) {
                            OrderBean tt = new OrderBean();
                            tt.item_type = 0;
                            tt.title = json.getString("month");
                            tt.time = json.getString("yearMonth");
                            booksDatasList.add(tt);
                            monthList.add(json.getString("month"));
                        }

                        OrderBean tt = new OrderBean();
                        tt.item_type = 1;
                        tt.money = json.getString("money");
                        tt.time = json.getString("day");
                        tt.type = json.getInt("type");
                        tt.week = json.getString("week");
                        tt.orderNumber = json.getString("orderNo");
                        tt.img = R.drawable.icon_member_recharge;
                        tt.nickname = json.getString("realName");
                        // Records with an empty realName show a fixed label instead.
                        if (tt.nickname.equals("")) {
                            tt.nickname = "会员充值";
                        }
                        tt.imgUrl = json.getString("headImg");
                        // Payment and consume icons are the same for every record.
                        tt.payType = R.drawable.icon_order_wechat;
                        tt.consumeType = R.drawable.icon_order_recharge;
                        booksDatasList.add(tt);
                    }
                }

                booksAdapter.onDateChange(booksDatasList);
                // Load-more is enabled after every successful list reply, even an empty one.
                listView.setPullLoadEnable(true);
                listView.setNoDataVisibility(booksDatasList.size() <= 0);
            }
        } else {
            // A non-200 result also rolls back a load-more page, and the server's msg is shown.
            if (id == 3) {
                pageNum --;
            }
            MyUtil.showToast(mContext, response.getString("msg"), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void updateStores(String stores) {
        // Callback from the shared subject; it reloads page one (id 2) and the totals with the new
        // filter.
        this.stores = stores;
        postHttp(Config.URL_MEMBER_RECHARGELIST, 2 ,false);
        postHttp(Config.URL_MEMBER_RECHARGETOTAL, HTTP_GET_TOTAL_MONEY, false, Config.URL_MEMBER_RECHARGETOTAL);
    }
}
