/*
 * Shows one member's card header (name, card number and avatar from intent extras) above a paged
 * list of that member's order records, plus a horizontal strip of three money totals. initView
 * sends two requests: the totals request (tag 100) and the first page of orders (tag 1).
 * Pull-to-refresh repeats both, and load-more sends tag 3. addHttpParams builds each request's
 * parameters by tag, and httpOperation handles each reply by tag. pageNum is shared state: it is
 * raised before a load-more request and lowered again when that request fails or returns an empty
 * page.
 */
package com.meltara.app.morning.activity.member;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.MemberPersonRechargeAdapter;
import com.meltara.app.morning.adapter.TotalMoneyAdapter;
import com.meltara.app.morning.bean.PersonRecordData;
import com.meltara.app.morning.bean.TotalMoney;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.HorizontalView;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：会员充值记录详情
 */

public class MemberPersonRechargeActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Tag for the totals request; list requests use tag 1 for the first page or a refresh and tag
     * 3 for the next page.
     */
    public static final int HTTP_GET_TOTAL_MONEY = 100;

    private HorizontalView horizontalView;// 顶部充值信息

    private XListView listView;//订单列表
    private List<PersonRecordData.DataEntity> lists;
    private MemberPersonRechargeAdapter adapter;//订单列表适配器
    /**
     * Page number of the last load-more request; it only moves past 1 when tag 3 succeeds with
     * data.
     */
    private int pageNum = 1;
    private TotalMoneyAdapter totalAdapter;//充值、消费总额适配器

    public MemberPersonRechargeActivity() {
        // No layout is given, so init builds the content by adding the XListView to the base view.
        super(null);
    }

    @Override
    protected void init() {
        mTitleBar.setTitleText("会员详情");
        mTitleBar.setRightImage(R.drawable.icon_search_grey, 20, 20);
        listView = new XListView(this);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);
        listView.setXListViewListener(this);
        // listView must exist here, because initView adds headers and the adapter to it.
        addViewInBase(listView);
    }

    @Override
    public void rightClick(View view) {

        Bundle bundle = new Bundle();
        // Passes the same memberNo on, so the search screen queries this member's orders.
        bundle.putString("memberNo", getIntent().getStringExtra("memberNo"));

        gotoActivity(MemberPersonSearchActivity.class, bundle);
    }

    @Override
    protected void initView() {

        View headView = LayoutInflater.from(mContext).inflate(R.layout.member_card_header,
                null);

        horizontalView = (HorizontalView) headView.findViewById(R.id.member_all_list_top);
        ((TextView) headView.findViewById(R.id.member_info_name)).setText(getIntent().getStringExtra("memberName"));
        ((TextView) headView.findViewById(R.id.member_info_card)).setText("卡号:" + getIntent().getStringExtra("memberNo"));
        MyUtil.setImageByDefault((ImageView) headView.findViewById(R.id.member_info_head),
                getIntent().getStringExtra("memberHead"), R.drawable.icon_book_default);
        listView.addHeaderView(headView);
        // This second header is the no-data row, which httpOperation toggles with
        // setNoDataVisibility.
        listView.addHeaderView(R.layout.listview_nodata, "该会员没有记录~", -1);

        lists = new ArrayList<>();
        adapter = new MemberPersonRechargeAdapter(mContext, lists);
        listView.setAdapter(adapter);

        // The two requests go out together, so their replies can come back in either order;
        // httpOperation sorts them by tag.
        this.postHttp(Config.URL_LIFECIRCLEMEMBER_GETTOTALBYMEMBERNO, HTTP_GET_TOTAL_MONEY, false, Config.URL_LIFECIRCLEMEMBER_GETTOTALBYMEMBERNO);

        postHttp(Config.URL_LIFECIRCLEMEMBER_GETORDERLISTBYMEMBERNO, 1, true);
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onRefresh() {

        // Tag 1 always asks for page "1", and its reply clears the list and resets pageNum.
        this.postHttp(Config.URL_LIFECIRCLEMEMBER_GETTOTALBYMEMBERNO, HTTP_GET_TOTAL_MONEY, false, Config.URL_LIFECIRCLEMEMBER_GETTOTALBYMEMBERNO);
        postHttp(Config.URL_LIFECIRCLEMEMBER_GETORDERLISTBYMEMBERNO, 1, false);

    }

    @Override
    public void onLoadMore() {

        // Raised before the send so addHttpParams reads the new value: pageNum 2 becomes 3, and
        // page 3 is requested.
        pageNum += 1;

        postHttp(Config.URL_LIFECIRCLEMEMBER_GETORDERLISTBYMEMBERNO, 3, false);

    }

    @Override
    protected void addHttpParams(HttpUtil parameter, int posTag) {
        // Every request carries memberNo; after that, the totals request is cached and list
        // requests get a page.
        parameter.add("memberNo", getIntent().getStringExtra("memberNo"));
        switch (posTag) {
            case HTTP_GET_TOTAL_MONEY:
                parameter.setShouldCache();
                break;
            default:
                // Only tag 3 reads pageNum, so a refresh never depends on where paging stopped.
                parameter.add("page", posTag == 3 ? Integer.toString(pageNum) : "1");

                break;
        }
    }

    @Override
    protected void httpErrOperation(int posTag, int flag) {
        switch (posTag) {
            case 3:
                // Undoes the raise from onLoadMore, so the next load-more asks for the same page
                // again.
                pageNum -= 1;
                break;
        }
        // Both indicators are stopped whatever the tag, so neither spinner stays on after a
        // failure.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    protected void httpOperation(JSONObject json, int posTag, int flag) throws JSONException {

        // Only list replies stop the indicators; the totals reply leaves them to the list reply.
        switch (posTag) {
            case HTTP_GET_TOTAL_MONEY:
                break;
            default:
                listView.stopLoadMore();
                listView.stopRefresh();
                break;
        }

        // Only result 200 is handled as data; any other result shows msg and, for tag 3, rolls
        // pageNum back.
        if (json.getInt("result") == 200) {
            switch (posTag) {
                case HTTP_GET_TOTAL_MONEY:
                    List<TotalMoney> totalLists = new ArrayList<>();
                    // The three totals are recharge (from "cz"), card balance (from the
                    // memberBalance extra, not from the reply) and consumption (from "xf"), each
                    // formatted by getTwoPointNumber.
                    totalLists.add(new TotalMoney(MyUtil.getTwoPointNumber(json.getString("cz")), "充值总额",
                            R.drawable.icon_recharge_total));
                    totalLists.add(new TotalMoney(MyUtil.getTwoPointNumber(getIntent().getExtras()
                            .getString("memberBalance")), "会员卡余额",
                            R.drawable.icon_recharge_banlance));
                    totalLists.add(new TotalMoney(MyUtil.getTwoPointNumber(json.getString("xf")), "消费总额",
                            R.drawable.icon_recharge_received));
                    totalAdapter = new TotalMoneyAdapter(mContext, totalLists,
                            R.layout.membercard_total_money_item);
                    horizontalView.setAdapter(totalAdapter);
                    ((TextView) horizontalView.getItemView(1).findViewById(
                            R.id.member_total_money))
                            .setTextColor(0xfff95457);
                    break;
                default:
                    // A tag 1 reply replaces the list; only tag 3 appends to it.
                    if (posTag != 3) {
                        lists.clear();
                        pageNum = 1;
                    }
                    Gson gson = new Gson();

                    PersonRecordData personRecordData = gson.fromJson(json.toString(),
                            PersonRecordData.class);

                    int listSize = personRecordData.getData().size();

                    // An empty tag 3 page means there is no more data, so pageNum drops back (3
                    // becomes 2). An empty tag 1 reply adds nothing, and the no-data row appears.
                    if (listSize > 0 || posTag != 3) {
                        lists.addAll(personRecordData.getData());
                    } else {
                        pageNum -= 1;
                    }

                    adapter.onDateChange(lists);
                    // Load-more is enabled again after every successful list reply, even one with
                    // no rows.
                    listView.setPullLoadEnable(true);
                    listView.setNoDataVisibility(lists.size() > 0 ? false : true);
                    break;

            }
        } else {
            if (posTag == 3) {
                pageNum -= 1;
            }
            MyUtil.showToast(mContext, json.getString("msg"), 0);
        }

    }
}
