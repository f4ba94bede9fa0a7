/*
 * Shows the signed-in user's profile and service-fee row, and lets the user replace the avatar.
 * init binds the views, uses the stored role to choose which rows appear, starts the service-fee
 * request and builds the rate text from stored rates. initView loads the profile, and
 * pull-to-refresh reloads it later. Profile responses fill the rows and keep the avatar, QR code
 * and user name for the QR screen. Service-fee results decide whether that row is hidden, tappable
 * or reported back. onActivityResult handles the fee form's return (request 100) and treats every
 * other code as a step of the crop-and-upload avatar flow, which ends by posting the new avatar
 * URL on EventBus.
 */
package com.meltara.app.morning.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.EventbusBean;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.BaseActivity;
import com.meltara.app.morning.activity.money.QCodeActivity;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.DensityUtils;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.loadImage.ImageLoader;
import com.meltara.app.morning.util.upLoadImage.IUpLoadImageUtil;
import com.meltara.app.morning.util.upLoadImage.UpLoadImage;
import com.meltara.app.morning.view.ListViewItem;
import com.meltara.app.morning.view.ManageTextMenu;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInformationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    private ManageTextMenu yonghuming, gongsimingcheng, shouji, qq, gongsiyouxiang;
    private ManageTextMenu dailishang, chuanjianshijian, youxiaoqi;
    private ImageView img_head;
    /**
     * Copied from the last successful profile response and passed as extras to QCodeActivity; they
     * stay null until such a response arrives.
     */
    private String usernameString, qrcodeString, headerpicString;
    private PullToRefreshScrollView mScrollview;


    private ListViewItem margin;
    private UpLoadImage upLoadImage;
    private ImageLoader imageLoader;
    /**
     * Filled by ButterKnife.inject in init, so it is null before that call.
     */
    @InjectView(R.id.rate)
    ListViewItem rate;

    /**
     * Hands the layout id to BaseActivity, which is expected to inflate it before the view lookups
     * in init.
     */
    public UserInformationActivity() {
        super(R.layout.activity_user_info);
    }

    @Override
    protected void init() {
        ButterKnife.inject(this);
        yonghuming = (ManageTextMenu) findViewById(R.id.yonghuming);
        gongsimingcheng = (ManageTextMenu) findViewById(R.id.gongsimingcheng);
        shouji = (ManageTextMenu) findViewById(R.id.shouji);
        qq = (ManageTextMenu) findViewById(R.id.qq);
        gongsiyouxiang = (ManageTextMenu) findViewById(R.id.gongsiyouxiang);
        dailishang = (ManageTextMenu) findViewById(R.id.dailishang);
        chuanjianshijian = (ManageTextMenu) findViewById(R.id.chuanjianshijian);
        youxiaoqi = (ManageTextMenu) findViewById(R.id.youxiaoqi);
        img_head = (ImageView) findViewById(R.id.img_head);
        imageLoader = new ImageLoader(mContext);
        imageLoader.REQUIRED_SIZE = 300;
        mScrollview = (PullToRefreshScrollView) findViewById(R.id.mScrollview);
        mScrollview.setHeadLoadingImage(MyUtil.getAssetsBitmap(this, R.string.listview_header1),
                MyUtil.getAssetsBitmap(this, R.string.listview_header2));

        // The arrow is hidden by default and only shown once the service-fee response marks the
        // fee as open to an application.
        margin = (ListViewItem) getView(R.id.margin);
        margin.setRightImageViewVisibility(View.GONE);

        // Role is read with a default of -1, so only a stored role of exactly 0 shows the password
        // row and the rate row; a missing role hides both.
        findViewById(R.id.change_pwd_lin).setVisibility((int) SPUtils.get(mContext, "role", -1)
                == 0 ? View.VISIBLE : View.GONE);
        rate.setVisibility(((Integer) SPUtils.get(mContext, "role", -1) == 0
                ? View.VISIBLE : View.GONE));

        // The service-fee request is fired here independently of the profile request, and its
        // callback only touches margin.
        getMarginInformation();
        // Created here because the avatar click listener and onActivityResult both call into it.
        upLoadImage = new UpLoadImage(this);
        showRate();
    }

    /**
     * Builds the rate label from stored rates, for example WeChat 0.38 and Alipay 0.6 with
     * isAilpay true gives the WeChat part "0.38%; " followed by the Alipay part "0.6%;".
     */
    private void showRate() {
        boolean isAilpay = (boolean) SPUtils.get(mContext, "isAilpay", false);
        float wechatRate = (float) SPUtils.get(mContext, getString(R.string.wechatRate), 0f);
        String wechatStr = "微信" + wechatRate + "%; ";
        // A zero rate is written as a plain 0 rather than the float text 0.0 that the
        // concatenation above would produce.
        if (wechatRate == 0)
            wechatStr = "微信0%; ";
        float alipayRate = (float) SPUtils.get(mContext, getString(R.string.alipayRate), 0f);
        String alipayStr = "支付宝" + alipayRate + "%;";
        if (alipayRate == 0)
            alipayStr = "支付宝0%;";
        // Without the stored Alipay flag the Alipay part is dropped, so only the WeChat rate
        // shows.
        if (!isAilpay)
            alipayStr = "";
        rate.setValueText(wechatStr + alipayStr);
    }


    @Override
    protected void initView() {
        mTitleBar.setTitleText("用户信息");
        // First profile load passes true for showLoading, while pull-to-refresh passes false.
        sendHttp(true);
        // When selectLifeCicle is stored as true (also the default), the QR entry is hidden, and
        // for any role other than 0 the dailishang and youxiaoqi rows are hidden as well.
        if ((boolean) SPUtils.get(mContext, "selectLifeCicle", true)) {
            findViewById(R.id.erweima).setVisibility(View.GONE);
            if ((int) SPUtils.get(mContext, "role", -1) != 0) {
                dailishang.setVisibility(View.GONE);
                youxiaoqi.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setEvent() {
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker dialog; the picked image then comes back through
                // onActivityResult.
                upLoadImage.showDialog();
            }
        });
    }

    @Override
    protected void setListener() {
        // 二维码
        findViewById(R.id.erweima).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three extras may still be null if the profile has not loaded yet.
                Intent intent = new Intent(mContext, QCodeActivity.class);
                intent.putExtra("headerpicString", headerpicString);
                intent.putExtra("qrcodeString", qrcodeString);
                intent.putExtra("usernameString", usernameString);
                startActivity(intent);
            }
        });
        // 更改密码
        findViewById(R.id.update_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(ChangePassword.class, null);
            }
        });
        mScrollview.setOnRefreshListener(this);
    }

    /**
     * 获取用户信息
     */
    private void sendHttp(boolean showLoading) {
        // The URL doubles as the request's address and TAG is used as the request tag.
        HttpUtil mHttpUtil = new HttpUtil(mContext, Config.URL_USER_INFO, TAG);
        mHttpUtil.setShouldCache();
        mHttpUtil.send(new HttpInterface.HttpUtilListener() {

            @Override
            public void Operation(JSONObject response, int key, int posTag)
                    throws JSONException {
                // Ends the pull-to-refresh animation for both success and error, so the header
                // never stays spinning after a reload.
                mScrollview.onRefreshComplete();
                if (response.getInt("result") == 200) {
                    JSONObject data = response.getJSONObject("data");
                    // Each text field is passed through s so that a null or the literal text null
                    // shows as an empty row value.
                    yonghuming.setRightText(s(data.getString("username")));
                    gongsimingcheng.setRightText(s(data.getString("company")));
                    shouji.setRightText(s(data.getString("mobile")));
                    qq.setRightText(s(data.getString("qq")));
                    gongsiyouxiang.setRightText(s(data.getString("email")));
                    dailishang.setRightText(s(data.getString("companyname")));
                    chuanjianshijian.setRightText(MyUtil.getFormatTime(
                            data.getString("createtime"),
                            "yyyy-MM-dd HH:mm:ss"));
                    // A viptime that formats to the fixed sentinel date shows a single long-term
                    // label; any other value shows the creation date and the viptime date as a
                    // range, for example creation day to expiry day.
                    if (!MyUtil.getFormatTime(
                            data.getString("viptime"), "yyyy-MM-dd")
                            .equals("2038-01-01")) {
                        youxiaoqi.setRightText(MyUtil.getFormatTime(
                                data.getString("createtime"), "yyyy-MM-dd")
                                + " 至 "
                                + MyUtil.getFormatTime(
                                data.getString("viptime"), "yyyy-MM-dd"));
                    } else {
                        youxiaoqi.setRightText("长期");
                    }
                    // 用户头像
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                            data.getString("headerpic"), img_head);
                    // The URL is also kept so the QR screen can show the same avatar.
                    headerpicString = data.getString("headerpic");
                    qrcodeString = data.getString("qrcode");
                    usernameString = data.getString("username");
                } else {
                    // A non-200 result shows the server's msg as a toast and leaves the rows as
                    // they were.
                    MyUtil.showToast(mContext, response.getString("msg"), 1);
                }
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {
                mScrollview.onRefreshComplete();
            }
        }, showLoading);
    }

    // String是否为空
    private String s(String string) {
        // Both Java null and the four-letter text null map to an empty string; anything else is
        // returned unchanged, including an empty string.
        if (string == null || string.equals("null")) {
            return "";
        } else {
            return string;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        sendHttp(false);
    }

    /**
     * 获取服务费信息
     */
    private void getMarginInformation() {
        // The endpoint URL is also used as the request tag.
        HttpUtil httpUtil = new HttpUtil(mContext,
                Config.URL_SERVICEFEE_GETSERVICEFEE,
                Config.URL_SERVICEFEE_GETSERVICEFEE);
        httpUtil.send(new HttpInterface.HttpUtilListener() {

            @Override
            public void Operation(JSONObject jsonObject, int key, int posTag)
                    throws JSONException {
                // Any result other than 200 hides the row entirely, as does isShow 0.
                if (jsonObject.getInt("result") == 200) {
                    if (jsonObject.getInt("isShow") == 0) {
                        // 隐藏
                        margin.setVisibility(View.GONE);
                    } else {
                        margin.setVisibility(View.VISIBLE);
                        // 服务费申请状态 0为未申请, 1为等待审核, 2为审核通过, 3为退款成功, 4为退款失败
                        int status = jsonObject.getInt("status");
                        String statusText = "";
                        if (status == 0) {
                            statusText = "未申请";
                        } else if (status == 1) {
                            statusText = " 等待审核 ";
                        } else if (status == 2) {
                            statusText = "审核通过";
                        } else if (status == 3) {
                            statusText = "退款成功";
                        } else if (status == 4) {
                            statusText = "退款失败";
                        }
                        margin.setValueText(statusText);
                        margin.setTitleText("服务费:" + jsonObject.getString("serviceFee"));
                        final String marginTime = jsonObject.getString("time");
                        // The arrow and click handler are only set up when the fee is in its valid
                        // period and the status is 0 or 4, that is, no application yet or a failed
                        // refund, so a new application can be submitted.
                        if (jsonObject.getBoolean("isEffective")) {
                            if (status == 0 || status == 4) { // 在有效期内,显示箭头
                                margin.setRightImageViewVisibility(View.VISIBLE);
                                margin.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("time", marginTime);
                                        // Request code 100 is matched in onActivityResult to
                                        // switch the row into the waiting state.
                                        gotoActivityForResult(MarginActivity.class, bundle, 100);
                                    }
                                });
                            }
                        } else { // 在有效期外
                            // Outside the valid period, statuses 0, 3 and 4 trigger the UPDATESHOW
                            // request, and status 0 also hides the row; for example status 4 stays
                            // visible with its failure label and no arrow, while statuses 1 and 2
                            // send nothing.
                            if (status == 3 || status == 4 || status == 0) {
                                if (status == 0)
                                    margin.setVisibility(View.GONE);
                                HttpUtil httpUtil1 = new HttpUtil(mContext, Config.URL_SERVICEFEE_UPDATESHOW, Config.URL_SERVICEFEE_UPDATESHOW);
                                // The reply is ignored in both callbacks, so a failure changes
                                // nothing on screen.
                                httpUtil1.send(new HttpInterface.HttpUtilListener() {
                                    @Override
                                    public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
                                        // 不做处理
                                    }

                                    @Override
                                    public void ErrOperation(VolleyError error, int key, int posTag) {
                                        // 不做处理
                                    }
                                });
                            }
                        }
                    }
                } else {
                    margin.setVisibility(View.GONE);
                }
            }

            @Override
            public void ErrOperation(VolleyError error, int key, int posTag) {
                // 不做处理
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both the fee form and the avatar flow.
        if (resultCode == RESULT_OK) {
            // Returning from MarginActivity means the application was submitted, so the row is
            // switched to the waiting state locally without reloading the fee data.
            if (requestCode == 100) {
                //服务费选择提交成功
                margin.setRightImageViewVisibility(View.GONE);
                margin.setValueText("等待审核");
                // Replaces the earlier listener with one that does nothing, so further taps no
                // longer reopen the application form.
                margin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                final Dialog dialog = new Dialog(mContext, R.style.CenterDialogStyle);
                ImageView imageView = new ImageView(mContext);
                // Pads the image 15dp on the left and right, converted to pixels for the current
                // density.
                imageView.setPadding(DensityUtils.dp2px(mContext, 15), 0, DensityUtils.dp2px(mContext, 15), 0);
                imageView.setImageResource(R.drawable.bg_margin_refund_success);
                dialog.setContentView(imageView);
                dialog.show();
                // Tapping the image is the dismissal path for this dialog.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                //修改头像
                upLoadImage.dismissDialog();
                // Every non-100 code lands here; the crop result starts the upload, and any other
                // code is passed to dealPicWithCrop, which receives the camera or gallery result.
                if (requestCode == UCrop.REQUEST_CROP) {
                    final Uri resultUri = UCrop.getOutput(data);
                    upLoadImage.setImagePath(resultUri);
                    // Two requests run in sequence: the cropped file is uploaded first, and its
                    // returned URL is then sent to the head-image update endpoint.
                    upLoadImage.uploadImage(Config.URL_UTIL_UTTOKEN_STORE, new IUpLoadImageUtil() {
                        @Override
                        public void complete(String imageUrl) {
                            HttpUtil httpUtil = new HttpUtil(mContext,
                                    Config.URL_UPDATEHEADIMAGE, Config.URL_UPDATEHEADIMAGE);
                            httpUtil.add("headImgUrl", imageUrl);
                            httpUtil.send(new HttpInterface.HttpUtilListener() {
                                @Override
                                public void Operation(JSONObject jsonObject, int key, int posTag) throws JSONException {
                                    // The server message is shown whether or not the update
                                    // succeeded.
                                    MyUtil.showToast(mContext, jsonObject.getString("msg"), 0);
                                    if (jsonObject.getInt("result") == 200) {
                                        headerpicString = jsonObject.getString("url");
                                        // Uses the app's own loader, whose REQUIRED_SIZE was set
                                        // in init, rather than the loader used for the profile
                                        // response.
                                        imageLoader.DisplayImage(headerpicString, img_head);
                                        // Posts an event with code 10 and the new URL so other
                                        // subscribers can refresh their copy of the avatar.
                                        EventBus.getDefault().post(new EventbusBean<>(10, headerpicString));
                                    }
                                }

                                @Override
                                public void ErrOperation(VolleyError error, int key, int posTag) {
                                }
                            }, true);
                        }

                        @Override
                        public void error() {
                        }
                    });
                } else {
                    // Hands non-crop results back to UpLoadImage with the original result code and
                    // intent.
                    upLoadImage.dealPicWithCrop(resultCode, data);
                }
            }
        }
    }
}
