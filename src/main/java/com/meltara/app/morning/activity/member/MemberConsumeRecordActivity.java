/*
 * Shows the member consumption history as a list grouped by month, with the total amount in a
 * header, filtered by the stores chosen on another screen. Every request goes through postHttp
 * with an integer key, and addHttpParams and httpOperation branch on that key: 1 is the first list
 * load, 2 is a refresh or a store change, 3 is the next page and 100 is the total. The rows and
 * the months that already have a header live in booksDatasList and monthList, and both are cleared
 * on any list load other than key 3, so paging appends to them. onLoadMore raises pageNum before a
 * key 3 request, and the code lowers it again when that request fails, returns an error or returns
 * no groups.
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
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.OrderDetailActivity;
import com.meltara.app.morning.activity.life.LifeSelectShopCompassActivity;
import com.meltara.app.morning.adapter.OrderAdapter;
import com.meltara.app.morning.bean.OrderBean;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.PinnedSectionListView;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员消费记录
 */
public class MemberConsumeRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    private PinnedSectionListView listView;

    // 下一页数据
    private int pageNum = 1;
    /**
     * Rows shown by booksAdapter: month headers have item_type 0 and records have item_type 1, and
     * the click listener uses this to tell them apart.
     */
    private List<OrderBean> booksDatasList;
    private OrderAdapter booksAdapter;
    /**
     * Months that already have a header row; the list is kept across pages, so a month split over
     * two pages still gets only one header.
     */
    private List<String> monthList = new ArrayList<String>();
    //会员消费总金额
    private TextView totalMoney;
    //所选的门店
    private String stores = "";
    private View searchView;

    /**
     * No layout id is passed; the list view is built in code and attached through addViewInBase in
     * init.
     */
    public MemberConsumeRecordActivity() {
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("会员消费");
        mTitleBar.setRightText("选择门店");
        listView = new PinnedSectionListView(mContext);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
        // Pull-to-refresh calls onRefresh and pull-up calls onLoadMore below.
        listView.setXListViewListener(this);
        addViewInBase(listView);
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        Intent intent = new Intent(mContext, LifeSelectShopCompassActivity.class);
        intent.putExtra("selected", stores);
        intent.putExtra("type", "2");
        // Request code 1; the picked stores come back through onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                stores = data.getStringExtra("selected");
                // A new store filter reloads page one (key 2) and the total (key 100), so both use
                // the same stores.
                postHttp(Config.URL_MEMBER_CONSUMELIST, 2, false);
                postHttp(Config.URL_MEMBER_SHOPTOTAL, 100, false, Config.URL_MEMBER_SHOPTOTAL);
            }
        }
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.member_consume_lv_header, null);
        searchView = view.findViewById(R.id.member_search_view);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xfff4f3f8);
        bg.setCornerRadius(DensityUtils.dp2px(mContext, 5));
        // setBackground exists from API 16; earlier releases only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            searchView.setBackground(bg);
        } else {
            searchView.setBackgroundDrawable(bg);
        }
        totalMoney = (TextView) view.findViewById(R.id.member_consume_lv_header_value);
        listView.addHeaderView(view);
        // Empty-state row; setNoDataVisibility shows or hides it after each list load.
        listView.addHeaderView(R.layout.listview_nodata, "您还没有会员消费记录~", -1);
        booksDatasList = new ArrayList<OrderBean>();
        booksAdapter = new OrderAdapter(mContext, booksDatasList);
        listView.setAdapter(booksAdapter);
        // The initial load uses key 1, which addHttpParams sends as page 1, just like a refresh.
        postHttp(Config.URL_MEMBER_CONSUMELIST, 1, true);
        postHttp(Config.URL_MEMBER_SHOPTOTAL, 100, false, Config.URL_MEMBER_SHOPTOTAL);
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
                bundle.putInt("type", 2);
                gotoActivity(MemberSearchActivity.class, bundle);
            }
        });
        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Month header rows carry no order number, so tapping them does nothing.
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
        postHttp(Config.URL_MEMBER_CONSUMELIST, 2, false);
        postHttp(Config.URL_MEMBER_SHOPTOTAL, 100, false, Config.URL_MEMBER_SHOPTOTAL);
    }

    @Override
    public void onLoadMore() {
        // pageNum is raised before the request so that addHttpParams sends the next page; for
        // example, 2 becomes 3 and page=3 is requested.
        pageNum++;
        postHttp(Config.URL_MEMBER_CONSUMELIST, 3, false);
    }

    @Override
    protected void addHttpParams(HttpUtil httpUtil, int key) {
        if (key != 100) {
            // Only key 3 sends pageNum; keys 1 and 2 always ask for page 1.
            httpUtil.add("page", key == 3 ? Integer.toString(pageNum) : "1");
        } else {
            // The total request sends no page number and is marked for caching.
            httpUtil.setShouldCache();
        }
        httpUtil.add("stores", stores);
    }

    @Override
    protected void httpErrOperation(int key, int posTag) {
        if (key == 3) {
            // Undoes the increment from onLoadMore, for example 3 back to 2, so that the next
            // pull-up asks for the same page again.
            pageNum--;
        }
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        // The total request does not own the list's refresh or load-more indicators, so it leaves
        // them running for the list request to stop.
        if (key != 100) {
            listView.stopLoadMore();
            listView.stopRefresh();
        }
        if (json.getInt("result") == 200) {
            if (key == 100) {
                totalMoney.setText(json.getString("money"));
            } else {
                if (key != 3) {
                    // A first load or refresh replaces the list, and monthList is cleared with it
                    // so that month headers are built again.
                    booksDatasList.clear();
                    monthList.clear();
                    pageNum = 1;
                }
                JSONArray jsonArray = json.getJSONArray("data");
                int len = jsonArray.length();
                // 说明没有更新数据了,然后快速上拉,pagenum被累加,接着下拉,会没数据,这里做个处理.
                if (len <= 0 && key == 3) {
                    pageNum--;
                }
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element of the outer data array is a group that holds its own data
                    // array of records.
                    JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                    int len1 = jsonArray1.length();
                    for (int j = 0; j < len1; j++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                        // Headers are keyed on "month", while the header row displays "yearMonth"
                        // as its time.
                        if (!monthList.contains(jsonObject1.getString("month"))) {
                            OrderBean book1 = new OrderBean();
                            book1.item_type = 0;
                            book1.title = jsonObject1.getString("month");
                            book1.time = jsonObject1.getString("yearMonth");
                            booksDatasList.add(book1);
                            monthList.add(jsonObject1.getString("month"));
                        }
                        OrderBean book = new OrderBean();
                        book.item_type = 1;
                        book.money = jsonObject1.getString("money");
                        book.time = jsonObject1.getString("day");
                        book.type = jsonObject1.getInt("type");
                        book.week = jsonObject1.getString("week");
                        book.orderNumber = jsonObject1.getString("orderNo");
                        book.img = R.drawable.icon_member_consume;
                        book.nickname = jsonObject1.getString("realName");
                        book.imgUrl = jsonObject1.getString("headImg");
                        if (book.nickname.equals("")) {
                            book.nickname = "会员消费";
                        }
                        book.consumeType = R.drawable.icon_order_consume;
                        book.payType = R.drawable.icon_order_wechat;
                        booksDatasList.add(book);
                    }
                }
                booksAdapter.onDateChange(booksDatasList);
                listView.setPullLoadEnable(true);
                // A refresh with no records shows the empty-state row, while a load-more that adds
                // nothing keeps the earlier rows and leaves it hidden.
                listView.setNoDataVisibility(booksDatasList.size() <= 0);
            }
        } else {
            // On a non-200 result the server message is shown. The list is left as it was, and the
            // increment made in onLoadMore is undone.
            if (key == 3) {
                pageNum--;
            }
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }
    }
}
