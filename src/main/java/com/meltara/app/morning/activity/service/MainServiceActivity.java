/*
 * Home screen for the member's current service. It fetches the homepage endpoint and fills a card
 * with the title, creation time, progress, remaining amount and prices, or hides the card when the
 * server reports -200. Requests run at start, on pull-to-refresh, and on every posted
 * EventBusMainService event. The last 200 or -200 response is kept in mainServiceData for the
 * click handler to pass on. Returning from InfoServiceActivity with RESULT_OK hides the card
 * without reloading. EventBus registration in init is paired with unregistration in onDestroy.
 */
package com.meltara.app.morning.activity.service;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.bean.EventBusMainService;
import com.meltara.app.morning.bean.MainServiceData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.AUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.view.CommonItem;
import com.meltara.app.morning.view.SimpleProcessBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 思路：异步请求网络数据，把数据加载到控件中
 *
 */
public class MainServiceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout infoLayout;
    private TextView titleTextView;
    private TextView createTimeTextView;
    private TextView percentTextView;
    private TextView jinshengTextView;
    private ImageView logoImageView;
    private TextView originalTextView;
    private TextView priceTextView;
    private TextView orderTextView;
    private TextView scanTextView;
    private CommonItem historyCommonItem;
    private PullToRefreshScrollView scrollView;
    private TextView scanInfoTextView;
    private SimpleProcessBar onlyGetProcessBar;
    private LinearLayout info2Layout;
    private ImageView miaoshaImageView;
    /**
     * Request code used when opening InfoServiceActivity. onActivityResult checks for it.
     */
    public final static int SERVICE_INFO = 0x21;

    private MainServiceData mainServiceData;

    public MainServiceActivity() {
        super(R.layout.activity_service_main);
    }

    @Override
    protected void init() {
        scrollView = findViewById(R.id.mScrollview);
        // The two pull-header loading images are bitmaps loaded from assets, named by string
        // resources.
        scrollView.setHeadLoadingImage(MyUtil.getAssetsBitmap(this, R.string.listview_header1), MyUtil.getAssetsBitmap(this, R.string.listview_header2));

        historyCommonItem = findViewById(R.id.historyCommonItem);
        scanTextView = findViewById(R.id.scanTextView);
        scanInfoTextView = findViewById(R.id.scanInfoTextView);
        originalTextView = findViewById(R.id.originalTextView);
        priceTextView = findViewById(R.id.priceTextView);
        orderTextView = findViewById(R.id.orderTextView);
        jinshengTextView = findViewById(R.id.jinshengTextView);
        percentTextView = findViewById(R.id.percentTextView);
        onlyGetProcessBar = findViewById(R.id.onlyGetProcessBar);
        infoLayout = findViewById(R.id.infoLayout);
        info2Layout = findViewById(R.id.info2Layout);
        createTimeTextView = findViewById(R.id.createTimeTextView);
        titleTextView = findViewById(R.id.titleTextView);
        miaoshaImageView = findViewById(R.id.miaoshaImageView);
        logoImageView = findViewById(R.id.logoImageView);

        percentTextView.getPaint().setFakeBoldText(true);

        // Registered here so that onEventMainThread can trigger reloads. onDestroy unregisters it
        // so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusMainService eventBusMainService) {
       // Reloads without the progress dialog whenever any EventBusMainService event is posted. The
       // event's contents are not read.
       sendHttp(false);
    }

    @Override
    protected void initView() {
        mTitleBar.setTitleText("会员服务");
        mTitleBar.setRightText("添加");
        // ORs in the strike-through flag so the paint's existing flags are kept, crossing out the
        // original price.
        originalTextView.getPaint().setFlags(originalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        historyCommonItem.setLeftText("历史服务", 16, 0xcc2c2c2c).setRightImage(R.drawable.arrow_right_grey, 15, 15, 0).setPaddingg(0, 15, 0, 13).setClickColorChange(true).setBottomDividerVisable(false);

        // The shake animation on miaoshaImageView runs once, 1000 ms after initView, once the view
        // is laid out.
        miaoshaImageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                AUtils.shake(miaoshaImageView);
            }
        }, 1000);
    }

    @Override
    protected void setEvent() {
        // The content frame stays hidden until Operation runs and calls showFrameLayout, which it
        // does for any parsed reply.
        hideFrameLayout();
        sendHttp(true);
    }

    private void sendHttp(boolean ShowLoading) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_MEMBER_HOMEPAGE, "URL_MEMBER_HOMEPAGE");
        httpUtil.send(new HttpInterface.HttpUtilListener() {

            @Override
            public void Operation(JSONObject jsonObject, int action, int type) throws JSONException {
                showFrameLayout();
                // Replaced on a 200 or -200 response. onClick later passes this field
                // to InfoServiceActivity and OrderServiceActivity.
                MainServiceData serviceData = new Gson().fromJson(jsonObject.toString(), MainServiceData.class);
                // Only 200 and -200 change state. Any other result leaves the previous data and
                // views as they were.
                if (serviceData.getResult()==200) {
                    mainServiceData = serviceData;
                    MainServiceData.DataBean data = mainServiceData.getData();
                    ImageLoader.getInstance().displayImage(data.getImage(), logoImageView);

                    titleTextView.setText(data.getTitle());
                    createTimeTextView.setText(data.getCreateTime());

                    // The percent is used as a fraction: the bar starts from it and the label
                    // scales it by 100, truncating. For example, 0.255 gives the label "25%".
                    onlyGetProcessBar.start(data.getPercent(), 0xffff5d62, 0xffffb7b7);
                    percentTextView.setText((int) (data.getPercent() * 100) + "%");
                    jinshengTextView.setText("剩余 " + data.getSurplus());

                    originalTextView.setText("¥" + data.getOldMoney());
                    priceTextView.setText("¥" + data.getMoney());

                    setViewVisable(true);
                } else if (serviceData.getResult()==-200) {
                    mainServiceData = serviceData;
                    setViewVisable(false);
                }
                // Ends the pull-to-refresh animation whatever the result code.
                scrollView.onRefreshComplete();
            }

            @Override
            public void ErrOperation(VolleyError error, int action, int type) {
                scrollView.onRefreshComplete();
            }
        }, ShowLoading);
    }

    @Override
    protected void setListener() {
        infoLayout.setOnClickListener(this);
        historyCommonItem.setOnClickListener(this);
        orderTextView.setOnClickListener(this);
        scanTextView.setOnClickListener(this);

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                sendHttp(false);
            }
        });
    }

    @Override
    public void rightClick(View v) {
            // The title bar's "添加" text opens AddServiceActivity with no extras.
            gotoActivity(AddServiceActivity.class,null);
    }

    @Override
    public void onClick(View v) {
        // A new bundle is made for each click. The scan and history targets receive it empty.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.infoLayout:
                bundle.putParcelable("data", mainServiceData);
                // Opened for a result so that closing the service there can hide the card in
                // onActivityResult.
                gotoActivityForResult(InfoServiceActivity.class, bundle, SERVICE_INFO);
                break;
            case R.id.orderTextView:
                bundle.putParcelable("data", mainServiceData);
                bundle.putString("id", mainServiceData.getData().getId()+"");
                // OrderServiceActivity reads the "id" string, so the id is passed separately from
                // the parcel.
                gotoActivity(OrderServiceActivity.class, bundle);
                break;
            case R.id.scanTextView:
                gotoActivity(ServiceCaptureActivity.class, bundle);
                break;
            case R.id.historyCommonItem:
                gotoActivity(HistoryServiceActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the info screen hides the card. Backing out with any other result
        // leaves it unchanged.
        if (requestCode == SERVICE_INFO) {
            if (resultCode == RESULT_OK) {
                setViewVisable(false);
            }
        }
    }


    /**
     * Both layouts are shown or gone together. GONE also removes the space they take in the scroll
     * content.
     */
    public void setViewVisable(boolean isHasInfo) {
        infoLayout.setVisibility(isHasInfo ? View.VISIBLE : View.GONE);
        info2Layout.setVisibility(isHasInfo ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
