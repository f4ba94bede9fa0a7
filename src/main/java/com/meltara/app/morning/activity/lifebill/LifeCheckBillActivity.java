/*
 * Shows the income for today, this week and this month as three list rows, with the all-time total
 * in a header above them, all loaded from one server endpoint. init builds the XListView and
 * creates the optional guide overlay. initView adds the header views, and setEvent fills
 * placeholder rows, attaches the adapter and sends the first request. httpOperation rebuilds the
 * rows from the response, and pull-to-refresh repeats the request. Tapping a row opens
 * LifeBillActivity with the row position. A shared-preferences flag, isCheckBillGuide, decides
 * whether the guide overlay exists and is set once the guide has been anchored to the first row.
 */
package com.meltara.app.morning.activity.lifebill;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.adapter.CommonAdapter;
import com.meltara.app.morning.adapter.ViewHolder;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.CommonGuide;
import com.meltara.app.morning.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeCheckBillActivity extends BaseActivity {
    private XListView listView;
    private List<BillBean> lists;
    private CheckBillAdapter adapter;
    private TextView totalMoney;


    private CommonGuide guide;

    /**
     * No layout id is passed; the screen content is the XListView built in init and added through
     * addViewInBase.
     */
    public LifeCheckBillActivity() {
        super(null);
    }

    @Override
    protected void init() {

        // guide is only created while the flag is unset; the adapter checks the same flag before
        // touching guide, so guide is never used when it was not created.
        if(!((boolean) SPUtils.get(mContext,"isCheckBillGuide",false))){
            guide =new CommonGuide(mContext);
            mRelativeLayout.addView(guide);
        }



        mTitleBar.setTitleText("对账");
        listView = new XListView(this);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(0xfff0f0f0));
        // setDividerHeight takes pixels, so this divider is 2 px on every screen density.
        listView.setDividerHeight(2);
        listView.setHeaderDividersEnabled(true);
        addViewInBase(listView);

        // Created here because setEvent appends the placeholder rows to this list before the
        // adapter is built.
        lists = new ArrayList<>();
    }

    @Override
    protected void initView() {

        // Header views sit inside the list, so they take AbsListView.LayoutParams.
        AbsListView.LayoutParams totalparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // Inflating with a null parent drops the root's layout params, so they are set explicitly
        // on the next line.
        View totalView = LayoutInflater.from(mContext).inflate(R.layout.activity_check_bill, null);
        totalView.setLayoutParams(totalparams);
        totalMoney = (TextView) totalView.findViewById(R.id.total_income);
        listView.addHeaderView(totalView);

        // A plain 14dp spacer header separates the total from the three income rows.
        View view = new View(this);
        view.setBackgroundColor(0xFFF7F8F9);
        AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 14));
        view.setLayoutParams(viewParams);
        listView.addHeaderView(view);

    }

    @Override
    protected void httpOperation(JSONObject json, int key, int posTag) throws JSONException {
        // Refresh is stopped before the result check so the indicator ends on both success and
        // server-side failure.
        listView.stopRefresh();
        if (json.getInt("result") == 200) {
            // Rows are rebuilt in the same order as the placeholders, so a given click position
            // always maps to the same period.
            lists.clear();
            JSONObject jsonObject = json.getJSONObject("data");
            lists.add(new BillBean(Html.fromHtml("今日收入<font color='#AEADAE'>(元)</font>"), jsonObject.getString("moneyByToday"), R.drawable
                    .icon_bill_today_income));
            lists.add(new BillBean(Html.fromHtml("本周收入<font color='#AEADAE'>(元)</font>"), jsonObject.getString("moneyByWeek"), R.drawable
                    .icon_bill_week_income));
            lists.add(new BillBean(Html.fromHtml("本月收入<font color='#AEADAE'>(元)</font>"), jsonObject.getString("moneyByMonth"), R.drawable
                    .icon_bill_month_income));
            // moneyByAll is shown exactly as the server sends it, with no formatting.
            totalMoney.setText(jsonObject.getString("moneyByAll"));
            // adapter was constructed over this same lists object, so this call only needs to
            // refresh the view.
            adapter.onDateChange(lists);
        }
    }

    @Override
    protected void httpErrOperation(int key, int posTag) {
        // On a failed request the rows keep their previous values, either the placeholders or the
        // last response.
        listView.stopRefresh();
    }

    @Override
    protected void setEvent() {

        // Placeholder rows of "0.00" give the list content before the first response arrives.
        lists.add(new BillBean(Html.fromHtml("今日收入<font color='#AEADAE'>(元)</font>"), "0.00", R.drawable
                .icon_bill_today_income));
        lists.add(new BillBean(Html.fromHtml("本周收入<font color='#AEADAE'>(元)</font>"), "0.00", R.drawable
                .icon_bill_week_income));
        lists.add(new BillBean(Html.fromHtml("本月收入<font color='#AEADAE'>(元)</font>"), "0.00", R.drawable
                .icon_bill_month_income));
        adapter = new CheckBillAdapter(mContext, lists);
        listView.setAdapter(adapter);

        listView.setXOnItemClickListener(new XListView.XOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                gotoActivity(LifeBillActivity.class, bundle);
            }
        });

        // This is the same request as pull-to-refresh with key 0; only the third argument differs.
        postHttp(Config.URL_LIFECIRCLECOMMON_HOMEPAGE, 0, true);

    }

    @Override
    protected void setListener() {
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                postHttp(Config.URL_LIFECIRCLECOMMON_HOMEPAGE, 0, false);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * One row: an HTML-styled label, the amount text, and the drawable id used as the row's left
     * icon.
     */
    static class BillBean {
        public Spanned name;
        public String value;
        public int resId;

        public BillBean(Spanned name, String value, int resId) {
            this.name = name;
            this.value = value;
            this.resId = resId;
        }
    }

    /**
     * A non-static inner class, so convert can read the activity's mContext, guide and
     * mRelativeLayout.
     */
    class CheckBillAdapter extends CommonAdapter<BillBean> {

        public CheckBillAdapter(Context context, List<BillBean> lists) {
            super(context, lists, R.layout.layout_life_check_bill);
        }


        @Override
        public void convert(ViewHolder viewHolder, BillBean data) {
            viewHolder.setText(R.id.check_bill_title,data.name);
            final TextView value=viewHolder.getView(R.id.check_bill_value);
            value.setText(data.value);

            // The value gets a right arrow 15dp from its text, and the title gets the row's icon
            // on its left 13dp from its text.
            value.setCompoundDrawablePadding(DensityUtils.dp2px(mContext,15));
            viewDrawableRight(value,R.drawable.arrow_right_grey,7,12);

            TextView title=viewHolder.getView(R.id.check_bill_title);
            title.setCompoundDrawablePadding(DensityUtils.dp2px(mContext,13));
            viewDrawableLeft(title,data.resId,17,17);



            // Show the guide once, anchored to the first row after layout
            if(viewHolder.getPosition()==0&&!((boolean) SPUtils.get(mContext,"isCheckBillGuide",false))){
               value.post(new Runnable() {
                   @Override
                   public void run() {
                       // guide is non-null here because this branch runs only while the flag is
                       // still false, the same state in which init created it.
                       guide.initWidthRect(value, DensityUtils.dp2px(mContext, 50), R.drawable.icon_checkbill_guide,mRelativeLayout);
                       SPUtils.put(mContext,"isCheckBillGuide",true);
                   }
               });

            }


        }
    }
}
