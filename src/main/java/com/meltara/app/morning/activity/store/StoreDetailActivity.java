/*
 * Shows one store's details and lets the owner delist it or switch its public visibility. The
 * store passed in the launching Intent supplies the id. setEvent calls sendHttp, and its reply in
 * Operation fills the views and records storeId, isOnline and is_show. setIsonlineText then draws
 * the status badge and the visibility toggle. The title bar's right action delists an online store
 * after a confirm dialog and returns the changed store through setResult. The toggle slides first,
 * then updateShow sends the new visibility and slides it back on failure, with isShowFlag shared
 * between the click handler and the reply.
 */
package com.meltara.app.morning.activity.store;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.user.StoreCodeActivity;
import com.meltara.app.morning.bean.StoreInfoData;
import com.meltara.app.morning.bean.StoreListData;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;
import com.meltara.app.morning.view.ListViewItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements HttpInterface.HttpUtilListener {

    /**
     * Request tag for visibility updates, handed to HttpUtil in updateShow.
     */
    private final String URL_STORE_UPDATE_STORE_SHOW = "URL_STORE_UPDATE_STORE_SHOW";
    /**
     * 是否上架状态，1 为 上架，0为未上架，2为已下架
     */
    private int isOnline = 0;

    /**
     * 门店展示状态 0隐藏 1显示
     */
    private String is_show;
    /**
     * Rows and labels are bound in init, and most are filled only by a successful info reply in
     * Operation.
     */
    private ListViewItem storetime;
    private ListViewItem storeotherservice;
    private ListViewItem storephone, storecategory, storebrand,
            storecode, storeservice;
    private TextView storename,   storestatus, storeaddress;
    /**
     * Track the toggle slides inside. It is hidden unless the store is online, and its width
     * bounds the toggle's left margin.
     */
    private LinearLayout mLinearContainr;
    private TextView mTextToggle;

    /**
     * Store handed in by the caller under the "data" extra. Its id drives every request here, so
     * the activity needs that extra to be present. After delisting it is updated and returned as
     * the result.
     */
    private StoreListData.DataEntity storeData;
    /**
     * Stays null until an info reply succeeds, so the store-code row ignores taps until then.
     */
    private String storeId;

    /**
     * Visibility the user last confirmed, true for shown. updateShow's callbacks read it when the
     * reply arrives to choose the toast and which slide undoes the change, then invert it.
     */
    private boolean isShowFlag;


    public StoreDetailActivity() {
        super(R.layout.activity_store_detail);
    }

    @Override
    protected void init() {
        storeData = getIntent().getParcelableExtra("data");
        storetime = (ListViewItem) findViewById(R.id.store_time);
        storeotherservice = (ListViewItem) findViewById(R.id.store_other_service);
        storeservice = (ListViewItem) findViewById(R.id.store_service);
        storephone = (ListViewItem) findViewById(R.id.store_phone);
        storecategory = (ListViewItem) findViewById(R.id.store_category);
        storebrand = (ListViewItem) findViewById(R.id.store_brand);
        storecode = (ListViewItem) findViewById(R.id.store_code);
        storeaddress = (TextView) findViewById(R.id.store_address);
        storename = (TextView) findViewById(R.id.store_name);
        storestatus = (TextView) findViewById(R.id.store_status);
        mLinearContainr = (LinearLayout) findViewById(R.id.lin_containr);
        mTextToggle = (TextView) findViewById(R.id.text_toggle);

        mTitleBar.setTitleText("门店详情");
        // Used by rightClick; the toggle's dialogs each create their own DialogFactory instead.
        mDialogFactory = new DialogFactory();
    }

    /**
     * Content stays hidden until Operation or ErrOperation calls showFrameLayout.
     */
    public void sendHttp() {
        hideFrameLayout();
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_STORE_GET_STORE_INFO, TAG);
        // The int id becomes text by concatenation; the reply goes to this activity's Operation or
        // ErrOperation.
        httpUtil.add("storeId", storeData.getStore_id() + "");
        httpUtil.send(this);
    }


    @Override
    public void rightClick(View v) {
        //如果门店是在线状态
        if (isOnline == 1) {
            // Only an online store can be delisted. The dialog warns it cannot be relisted, and in
            // any other state the tap does nothing.
            mDialogFactory.getDialog(mContext, "下架门店后将不能重新上架，确认下架门店？", "取消", "确定",
                    new DialogFactory.MDialogListener() {
                        @Override
                        public void leftbt(int key) {
                        }

                        @Override
                        public void rightbt(int key) {
                            HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_STORE_UPDATE_STORE_STATUS, "URL_STORE_UPDATE_STORE_STATUS");
                            httpUtil.add("storeId", storeData.getStore_id() + "");
                            httpUtil.send(new HttpInterface.HttpUtilListener() {
                                @Override
                                public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
                                    // On success the local state, title action, badge and the
                                    // caller's copy of the store all switch to delisted (2), so
                                    // the delist action disappears and cannot run twice. Any other
                                    // result leaves the store online and only shows the server
                                    // message.
                                    if (jsonObject.getInt("result") == 200) {
                                        isOnline = 2;//2 表示已下架
                                        mTitleBar.setRightText("");
                                        setIsonlineText();
                                        storeData.setIs_online(2);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("data", storeData);
                                        Intent intent = new Intent();
                                        intent.putExtras(bundle);
                                        // The caller receives the updated store under "data" with
                                        // RESULT_OK when this activity finishes.
                                        setResult(RESULT_OK, intent);
                                        MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
                                    } else {
                                        MyUtil.showToast(mContext, jsonObject.getString("msg"), 1);
                                    }

                                }

                                @Override
                                public void ErrOperation(VolleyError volleyError, int key, int posTag) {

                                }
                            });
                        }
                    });
        }
    }

    @Override
    protected void initView() {

        mTextToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label names the current state: "显示" means shown, so a tap asks to hide; any
                // other text asks to show.
                if (mTextToggle.getText().toString().equals("显示")) {
                    new DialogFactory().getDialog(mContext, "隐藏后该门店将无法被搜索和查看,是否隐藏？", "取消", "确定", new DialogFactory.MDialogListener() {
                        @Override
                        public void leftbt(int key) {

                        }

                        @Override
                        public void rightbt(int key) {
                            // Flag, slide and request happen together, and updateShow's callbacks
                            // undo the slide if the server rejects it.
                            isShowFlag = false;
                            startToRightAnim();
                            updateShow(0);
                        }
                    });
                } else {
                    new DialogFactory().getDialog(mContext, "显示后该门店将处于营业状态,是否显示?", "取消", "确定", new DialogFactory.MDialogListener() {
                        @Override
                        public void leftbt(int key) {

                        }

                        @Override
                        public void rightbt(int key) {
                            // Mirror of the hide path: slide back to the left edge, where the
                            // label becomes "显示", and request isShow 1.
                            isShowFlag = true;
                            startToLeftAnim();
                            updateShow(1);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void setEvent() {
        sendHttp();
    }

    @Override
    protected void setListener() {
        storecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // storeId is set only by a successful info reply, so before that the tap is
                // ignored.
                if (null == storeId || storeId.equals("")) {
                    return;
                }
                // The chosen store's id and displayed name are handed over in preferences under
                // these two keys; the Intent carries no extras.
                SPUtils.put(mContext, "storeCodeSelectId", storeId);
                SPUtils.put(mContext, "storeCodeSelectName", getViewText(storename));
                gotoActivity(StoreCodeActivity.class, null);
            }
        });
    }

    @Override
    public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
        // Content is revealed before parsing, so a non-200 reply still leaves the page visible
        // alongside the toast.
        showFrameLayout();
        StoreInfoData data = new Gson().fromJson(jsonObject.toString(), StoreInfoData.class);
        if (data.getResult() == 200) {
            StoreInfoData.DataEntity bean = data.getData();
            storename.setText(bean.getStore_name());
            storeaddress.setText(bean.getStore_area());
            storebrand.setValueText(bean.getBrand_name());
            storecategory.setValueText(bean.getCategoryid());
            storebrand.setValueText(bean.getBrand_name());
            storephone.setValueText(bean.getTel());
            storeservice.setValueText(bean.getService());
            storeotherservice.setValueText(bean.getService_more());
            // Business hours are split on "-". When the start is not before the end in string
            // order, the end is marked as next day. Example: "22:00-02:00" has "22:00" >= "02:00"
            // and shows "22:00-次日02:00", while "09:00-18:00" shows unchanged. String order matches
            // time order only for equal-width, zero-padded times. With other than two parts the
            // row keeps its layout text.
            String[] times = bean.getBusinessHours().split("-");
            if (times.length == 2) {
                if (times[0].compareTo(times[1]) >= 0) {
                    storetime.setValueText(times[0] + "-次日" + times[1]);
                } else {
                    storetime.setValueText(bean.getBusinessHours());
                }
            }
            storeId = Integer.toString(bean.getStore_id());
            isOnline = bean.isIs_online();
            // The right action "下架" appears only for an online store (1), matching the check in
            // rightClick.
            mTitleBar.setRightText(isOnline == 1 ? "下架" : "");
            // setIsonlineText reads is_show, so it has to run after this assignment.
            is_show = bean.getIs_show();
            setIsonlineText();
        } else {
            MyUtil.showToast(mContext, data.getMsg(), 1);
        }
    }

    /**
     * Sets badge text, color and background from isOnline (1 online, 0 not yet listed, 2
     * delisted); any other value leaves the badge as it was. The visibility track shows only when
     * the store is online.
     */
    private void setIsonlineText() {
        if (isOnline == 1) {
            storestatus.setText("已上架");
            storestatus.setTextColor(0xffffffff);
            storestatus.setBackgroundResource(R.drawable.bg_shape_store_status);
            mLinearContainr.setVisibility(View.VISIBLE);
            // is_show must be a decimal string here, or Integer.valueOf throws. Only the hidden
            // case (0) moves the toggle; the shown case keeps the layout's position and text.
            if (Integer.valueOf(is_show) == 0) {
                isShowFlag = false;
                // Posted to the view's queue so the widths are read after layout. The toggle goes
                // to the far right: a 300 px container and 100 px toggle give a left margin of
                // 200.
                mTextToggle.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextToggle.getLayoutParams();
                        params.leftMargin = mLinearContainr.getWidth() - mTextToggle.getWidth();
                        mTextToggle.setLayoutParams(params);
                        mTextToggle.setText("隐藏");

                    }
                });
            }
        } else if (isOnline == 0) {
            storestatus.setText("未上架");
            storestatus.setTextColor(0xffa8a8a8);
            storestatus.setBackgroundResource(R.drawable.bg_shape_store_status_grey);
            mLinearContainr.setVisibility(View.GONE);
        } else if (isOnline == 2) {
            storestatus.setText("已下架");
            storestatus.setTextColor(0xffa8a8a8);
            storestatus.setBackgroundResource(R.drawable.bg_shape_store_status_grey);
            mLinearContainr.setVisibility(View.GONE);
        }
    }

    @Override
    public void ErrOperation(VolleyError volleyError, int key, int posTag) {
        // HttpUtil has already shown the network-error toast; like a failed reply in Operation,
        // the content is shown again instead of leaving the screen blank.
        showFrameLayout();
    }

    /**
     * Slides the toggle to the right end by animating its left margin over 200 ms toward container
     * width minus toggle width, then labels it "隐藏" (hidden).
     */
    private void startToRightAnim() {
        ValueAnimator anim = ValueAnimator.ofInt(mLinearContainr.getWidth() - mTextToggle.getWidth());
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mTextToggle.setText("隐藏");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame rewrites leftMargin and reassigns the params so the layout runs
                // again.
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextToggle.getLayoutParams();
                params.leftMargin = currentValue;
                mTextToggle.setLayoutParams(params);
            }
        });
        anim.start();
    }

    /**
     * Reverse slide from the right end back to margin 0, labeled "显示" (shown) when it ends.
     */
    private void startToLeftAnim() {
        ValueAnimator anim = ValueAnimator.ofInt(mLinearContainr.getWidth() - mTextToggle.getWidth(), 0);
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mTextToggle.setText("显示");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextToggle.getLayoutParams();
                params.leftMargin = currentValue;
                mTextToggle.setLayoutParams(params);
            }
        });
        anim.start();
    }

    /**
     * status is 1 to show and 0 to hide, sent as isShow. The slide has already played, so success
     * only confirms with a toast.
     */
    private void updateShow(final int status) {
        HttpUtil httpUtil = new HttpUtil(mContext, Config.URL_STORE_UPDATESHOW, URL_STORE_UPDATE_STORE_SHOW);
        httpUtil.add("storeId", storeData.getStore_id() + "");
        httpUtil.add("isShow", String.valueOf(status));
        httpUtil.send(new HttpInterface.HttpUtilListener() {
            @Override
            public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
                if (jsonObject.getInt("result") == 200) {
                    MyUtil.showToast(mContext, isShowFlag ? "显示成功" : "隐藏成功", Toast.LENGTH_SHORT);
                } else {
                    MyUtil.showToast(mContext, isShowFlag ? "显示失败" : "隐藏失败", Toast.LENGTH_SHORT);
                    // Undo: if the user asked to show, slide back right (hidden), else back left,
                    // then invert the flag. Example: a rejected hide has isShowFlag false, so
                    // startToLeftAnim restores "显示" and the flag becomes true.
                    if (isShowFlag) {
                        startToRightAnim();
                    } else {
                        startToLeftAnim();
                    }
                    isShowFlag = !isShowFlag;
                }
            }

            @Override
            public void ErrOperation(VolleyError volleyError, int key, int posTag) {
                // A network failure reverts the same way, with no toast of its own here.
                if (isShowFlag) {
                    startToRightAnim();
                } else {
                    startToLeftAnim();
                }
                isShowFlag = !isShowFlag;
            }
        });
    }
}
