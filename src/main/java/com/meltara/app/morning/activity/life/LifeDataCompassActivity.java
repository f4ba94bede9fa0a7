/*
 * Shows a two-page data compass: one page charts income amount and the other charts successful
 * order count, and each can switch between today and the last seven days. It first fetches the
 * store list to build the comma-separated store id string kept in selected, then builds both pages
 * and hands them to the custom pager. Each page's View tag holds its current date type, which
 * sendHttp reads when it requests chart data, so the tag must be set before each request. Picking
 * stores in the selection screen replaces selected and reloads both pages.
 */
package com.meltara.app.morning.activity.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.ScreenUtils;
import com.meltara.app.morning.view.ChartView;
import com.meltara.app.morning.view.ChartViewOver;
import com.meltara.app.morning.view.GViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活圈－－数据罗盘
 */
public class LifeDataCompassActivity extends BaseActivity {
    public static final int GREEN_COLOR = -1;
    public static final int BLACK_COLOR = -1;
    private GViewPager viewPager;
    /**
     * Holds the inflated pages in the order addView is called: index 0 is the amount page (type 2)
     * and index 1 is the order count page (type 1), and onActivityResult relies on that order.
     */
    private List<View> view_list = new ArrayList<>();
    private List<String> title_list=new ArrayList<>();
    private View view1;
    /**
     * Comma-separated store ids sent as storeIds with every chart request; filled from the saved
     * shopSelected value, from the store list response, or from the selection screen's result.
     */
    private String selected="";
    private String jsonString="";
    public LifeDataCompassActivity() {
        super(R.layout.activity_data);
    }

    @Override
    protected void init() {
        viewPager= (GViewPager) findViewById(R.id.gViewPager);
    }

    @Override
    protected void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mTitleBar.setTitleText("数据罗盘");
        mTitleBar.setRightText("门店");
        mTitleBar.getDivider().setVisibility(View.GONE);
        mTitleBar.setTitleBarGreenStyle(0xFF4EAF5D,Color.WHITE,R.drawable.arrow_left_white);
        setViewPager();
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setListener() {

    }


    //设置viewpager
    private void setViewPager() {
        title_list.add("收入金额");
        title_list.add("成功订单笔数");

        // Asks for the store list with type 2; the pages are only built inside the callbacks, so
        // no page exists until this request succeeds or fails.
        HttpUtil mHttpUtil = new HttpUtil(this, Config.URL_GET_LIFE_CIRCLE_STORES, "URL_GET_STORES");
        mHttpUtil.add("type","2");
        mHttpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                jsonString=json.toString();
                if (json.getInt("result")==200){
                    selected = (String) SPUtils.get(mContext, "shopSelected", "");
                    L.i("从本地获取门店id",selected);
                    //如果没有从本地获取到门店id，就默认获取全部的门店
                    if (TextUtils.isEmpty(selected)){
                        // Store ids sit two levels deep: each entry of data has its own data array
                        // of stores. Each id is appended with a trailing comma, e.g. ids 11, 12
                        // and 20 give "11,12,20," before the last comma is trimmed.
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i<jsonArray.length(); i++){
                            JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("data");
                            for (int j=0; j<jsonArray2.length(); j++){
                                selected += jsonArray2.getJSONObject(j).getString("id") + ",";
                            }
                        }
                        //去掉末尾的逗号
                        if (selected.length() > 0) {
                            selected = selected.substring(0, selected.length() - 1);
                        }
                    }
                }else {
                    MyUtil.showToast(LifeDataCompassActivity.this,json.getString("msg"),1);
                }
                // Pages are built even when result isn't 200, so they still appear; the amount
                // page is added first so it lands at index 0 of view_list.
                addView(2);
                addView(1);
                viewPager.setPagerAdapter(R.layout.layout_datacompass_viewpager,R.layout.layout_datacompass_title, view_list, title_list,-1,-1,true);
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {
                // On a network error the pages are still built, using whatever selected already
                // holds.
                addView(2);
                addView(1);
                viewPager.setPagerAdapter(R.layout.layout_datacompass_viewpager,R.layout.layout_datacompass_title, view_list, title_list,-1,-1,true);
            }
        });

    }

    //添加页卡
    private void addView(int type) {
        view1 = LayoutInflater.from(this).inflate(R.layout.layout_datacompass_view, null);
        // The tag holds the date type sent to the server, 2 for today and 1 for the last seven
        // days; every new page starts on today.
        view1.setTag(2);

        TextView tv_income_hint=(TextView)view1.findViewById(R.id.income_hint);
        if (type==2){
            tv_income_hint.setText(Html.fromHtml("总金额<font color='#A2E7A9'>（元）</font>"));
        }else {
            tv_income_hint.setText(Html.fromHtml("总笔数<font color='#A2E7A9'>（笔）</font>"));
        }
        final FrameLayout frameLayout= (FrameLayout) view1.findViewById(R.id.parent);
        final TextView tv_today= (TextView) view1.findViewById(R.id.d7);
        final TextView tv_d7= (TextView) view1.findViewById(R.id.d30);
        final ChartView view= (ChartView) view1.findViewById(R.id.chartView);
        final ChartViewOver chartViewOver= (ChartViewOver) view1.findViewById(R.id.chartViewOver);
        final ScrollView scrollview= (ScrollView) view1.findViewById(R.id.scrollview);
        // The chart frame's height is the screen width divided by 1.3, truncated, plus 10 pixels;
        // e.g. a 1080 px wide screen gives 830 + 10 = 840.
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(ScreenUtils.getScreenWidth(this)/1.3)+10);
        frameLayout.setLayoutParams(param);

        // Runs after the tag is set, so the first request asks for today's data.
        sendHttp(type,view1);
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        chartViewOver.move(event.getX());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, the pager and the scroll view are told not to take over
                        // the gesture, so the drag moves the chart marker instead of switching
                        // page or scrolling.
                        viewPager.getViewPager().requestDisallowInterceptTouchEvent(true);
                        scrollview.requestDisallowInterceptTouchEvent(true);
                        chartViewOver.move(event.getX());
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the following move and up events coming to this
                // listener.
                return true;
            }
        });

        tv_today.setText("今天");
        tv_d7.setText("近七天");
        // false marks today as selected, matching the initial tag of 2.
        setTextColorToady_D7(tv_today,tv_d7,false);
        setTextListener(type,view1, tv_today, tv_d7);
        view_list.add(view1);

    }
    /**
     * Requests chart points for one page and fills both of its chart views and its total text. The
     * request tag includes the type so the two pages' requests stay apart, and the date type comes
     * from the page's current tag.
     */
    private void sendHttp(final int type, final View view1) {
        final ChartView chartView = (ChartView) view1.findViewById(R.id.chartView);
        final ChartViewOver chartViewOver = (ChartViewOver) view1.findViewById(R.id.chartViewOver);
        final ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        final TextView income = (TextView) view1.findViewById(R.id.income);
        HttpUtil mHttpUtil = new HttpUtil(this, Config.URL_GET_LIFE_DATACOMPASS, "URL_GET_LIFE_DATACOMPASS"+type);
        mHttpUtil.add("dateType", ""+view1.getTag());//dateType  1 近七天、2 今天
        mHttpUtil.add("storeIds", selected); //门店
        mHttpUtil.add("dataCompassType", ""+type);//2收入金额、1成功订单笔数
        mHttpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject json, int key, int posTag) throws JSONException {
                if (json.getInt("result")==200){
                    JSONArray jsonArray = json.getJSONArray("data");
                    // The server total is shown as given; each point becomes a map with the time
                    // under "data" and the numeric total under "money".
                    income.setText(json.getString("total"));
                    data.clear();
                    int length = jsonArray.length();
                    for (int i=0;i<length;i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HashMap<String,Object> map=new HashMap<String, Object>();
                        map.put("data", jsonObject.getString("time"));
                        map.put("money",jsonObject.getDouble("total"));
                        data.add(map);
                    }
                    // Both chart views get the same number: 3 for the amount page and 4 for the
                    // order count page. It stays 0 for any other type.
                    int a=0;
                    if (type==2){
                        a = 3;
                    }else if (type==1){
                        a = 4;
                    }
                    chartView.setData(a,data);
                    chartViewOver.setData(a,data);
                }
            }

            // Errors leave the page showing its previous chart and total.
            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {

            }
        });
    }
    @Override
    public void rightClick(View v) {
        // Passes the current selection so the store screen can show it; request code 1 is not
        // checked when the result comes back.
        Intent intent=new Intent(mContext,LifeSelectShopCompassActivity.class);
        intent.putExtra("selected", selected);
        intent.putExtra("isHasRecord", true);
        intent.putExtra("type", "2");
        startActivityForResult(intent, 1);
    }

    //接收回传的值，并更新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload. Each page is re-requested with its own current date
        // tag, which needs both pages already added to view_list.
        if (resultCode == Activity.RESULT_OK) {
            selected = data.getStringExtra("selected");
            sendHttp(2,view_list.get(0));
            sendHttp(1,view_list.get(1));
        }
    }
    private void setTextListener(final int type, final View view1, final TextView tv_today, final TextView tv_7) {
        tv_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if today is already the active range, which avoids a duplicate
                // request; the tag is changed before sendHttp because sendHttp reads it.
                if ((Integer)view1.getTag()!=2){
                    view1.setTag(2);
                    sendHttp(type, view1);
                    setTextColorToady_D7(tv_today,tv_7,false);
                }
            }
        });
        tv_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the seven-day range, tag 1.
                if ((Integer)view1.getTag()!=1){
                    view1.setTag(1);
                    sendHttp(type, view1);
                    setTextColorToady_D7(tv_today,tv_7,true);
                }
            }
        });
    }
    //切换今天/近七天的选中状态
    private void setTextColorToady_D7(TextView tv_today, TextView tv_d7, boolean b) {
        // true highlights the seven-day tab and dims today; false does the reverse. The inactive
        // tab gets green text and an unselected background.
        if (b){
            tv_today.setTextColor(0xFF4FAF5C);
            tv_today.setBackground(getResources().getDrawable(R.drawable.datacompass_text_left_unselected));
            tv_d7.setTextColor(Color.WHITE);
            tv_d7.setBackground(getResources().getDrawable(R.drawable.datacompass_text_right_selected_green));
        }else {
            tv_d7.setTextColor(0xFF4FAF5C);
            tv_d7.setBackground(getResources().getDrawable(R.drawable.datacompass_text_right_unselected));
            tv_today.setTextColor(Color.WHITE);
            tv_today.setBackground(getResources().getDrawable(R.drawable.datacompass_text_left_selected_green));
        }
    }

}
