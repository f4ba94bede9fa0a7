/*
 * Builds, signs and sends POST requests through the app's shared request queue, and routes each
 * outcome to an HttpUtilListener. A caller adds parameters, optionally sets a key, a position tag
 * or caching, and then calls send. sendSetLimitTime either sends at once through addRequest or,
 * when the last recorded request is over ten hours old, first logs in again with stored
 * credentials in autoLogon and replays the request once the new token arrives. setSign signs every
 * request and rewrites the parameter map. A server result of -102, or a failed re-login, raises a
 * single logon-failure dialog that is coordinated across instances through flags in SPUtils
 * storage.
 */
package com.meltara.app.morning.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltara.app.morning.Config;
import com.meltara.app.morning.MorningApplication;
import com.meltara.app.morning.R;
import com.meltara.app.morning.activity.user.LoadActivity;
import com.meltara.app.morning.util.AppManager;
import com.meltara.app.morning.util.MyUtil;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.view.DialogFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    private Context mContext;
    private String URL;
    private String tag;
    private Map<String, String> params;
    private AlertDialog dialog;

    /**
     * Seeds the parameters with the app's current access token, so it is signed and sent unless it
     * is empty; autoLogon later overwrites it with a fresh token.
     */
    public HttpUtil(Context context, String URL, String TAG) {
        mContext = context;
        this.URL = URL;
        this.tag = TAG;
        params = new HashMap<String, String>();
        add("access_token", MorningApplication.getApp().getAccess());
    }


    /**
     * Passed back to the listener unchanged so one listener can tell its requests apart; it stays
     * -1 until setKey is called.
     */
    private int mKey = -1;// 请求的身份码
    private LinearLayout moreView = null;
    /**
     * When true, a network error also shows a toast.
     */
    public boolean isShowNoNetResponse = true;
    private boolean isCache = false;
    /**
     * When true, sending first cancels any queued request with the same tag, so only the newest
     * one delivers.
     */
    private boolean isShouldCancelTag = true;
    /**
     * Passed back to the listener alongside mKey; it stays -1 until setPosTag is called.
     */
    private int posTag = -1;

    public void setPosTag(int posTag) {
        this.posTag = posTag;
    }

    public void setIsShouldCancelTag(boolean isShouldCancelTag) {
        this.isShouldCancelTag = isShouldCancelTag;
    }

    /**
     * Needs mContext to be an Activity. The first call inflates the overlay and adds it, centred,
     * on top of the activity's content. Later calls find the existing view with id dialog_view and
     * only make it visible again, so repeated requests do not stack overlays. Both paths restart
     * the loading animation.
     */
    public void showDialog() {
        if (((Activity) mContext).findViewById(R.id.dialog_view) == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            moreView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.http_dialog, null);
            moreView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ((Activity) mContext).addContentView(moreView, params);
            ImageView spaceshipImage = (ImageView) ((Activity) mContext)
                    .findViewById(R.id.http_image);
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.loading_animation);
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        } else {
            ((Activity) mContext).findViewById(R.id.dialog_view).setVisibility(
                    View.VISIBLE);
            ImageView spaceshipImage = (ImageView) ((Activity) mContext)
                    .findViewById(R.id.http_image);
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.loading_animation);
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        }
    }

    /**
     * Hides the overlay and stops its animation, and does nothing if the overlay was never added.
     */
    public void dismissDialog() {
        if (((Activity) mContext).findViewById(R.id.dialog_view) != null) {
            ((Activity) mContext).findViewById(R.id.dialog_view).setVisibility(
                    View.GONE);
            ImageView spaceshipImage = (ImageView) ((Activity) mContext)
                    .findViewById(R.id.http_image);
            spaceshipImage.clearAnimation();
        }
    }

    /**
     * Null until send or sendSetLimitTime stores the caller's choice; autoLogon treats null as not
     * showing.
     */
    private Boolean isShowDialog;


    /**
     * Prepares the request but does not enqueue it; callers set the retry policy and add it to the
     * queue. Signing happens here on the field params, just before the request captures them.
     */
    private MJsonRequest addRequest() {
        if (isShouldCancelTag) {
            MorningApplication.getApp().getRequestQueue().cancelAll(tag);
        }
        setSign(params);
        if (isShowDialog != null && isShowDialog) {
            showDialog();
        }
        MJsonRequest mJsonRequest = new MJsonRequest(URL, listener,
                errorListener, params, isCache);
        return mJsonRequest;
    }

    /**
     * Returns true when more than 36,000,000 ms (10 hours) have passed since record_time. A
     * missing record defaults to now, which gives a gap near zero, so the first call returns
     * false. Each call inside the window stores the current time, so a re-login is needed only
     * after 10 hours with no request. For example, a record 9 hours old returns false and is reset
     * to now; a record 11 hours old returns true and stays unchanged until a successful login
     * writes it.
     */
    public boolean isAutoLogin() {
        boolean isNeedLogin;
        if (Calendar.getInstance().getTimeInMillis()
                - (Long) SPUtils.get(mContext.getApplicationContext(),
                "record_time", Calendar.getInstance().getTimeInMillis()) > 10 * 60 * 60 * 1000) {
            isNeedLogin = true;
        } else {
            isNeedLogin = false;
            SPUtils.put(mContext.getApplicationContext(), "record_time",
                    Calendar.getInstance().getTimeInMillis());
        }
        return isNeedLogin;
    }

    /**
     * Logs in again with the stored username and password, then replays this instance's request.
     * Any earlier auto-logon still in the queue is cancelled first, whichever instance started it.
     */
    private void autoLogon() {
        MorningApplication.getApp().getRequestQueue().cancelAll("autoLogon");
        if (isShowDialog != null && isShowDialog) {
            showDialog();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", (String) SPUtils.get(
                mContext.getApplicationContext(), "username", ""));
        params.put("password", (String) SPUtils.get(
                mContext.getApplicationContext(), "pwd", ""));
        params.put("platform", "1");
        params.put("registrationId", JPushInterface.getRegistrationID(mContext.getApplicationContext()));
        // The login request gets its own local map and signature, separate from the field params
        // of the pending request.
        setSign(params);
        MJsonRequest mJsonRequest = new MJsonRequest(Config.URL_LOGIN,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject json) {
                        try {
                            // A result of 200 means success. The new token and role details are
                            // stored both in the application object and in SPUtils storage.
                            if (json.getInt("result") == 200) {
                                JSONObject jsonObject = json
                                        .getJSONObject("data");
                                MorningApplication.getApp().setAccess(
                                        jsonObject.getString("access_token"));
                                MorningApplication.getApp().setRoleId(jsonObject.getInt("role_id"));
                                SPUtils.put(
                                        mContext.getApplicationContext(),
                                        "access_token",
                                        jsonObject.getString("access_token"));
                                SPUtils.put(
                                        mContext.getApplicationContext(),
                                        "role", jsonObject.getInt("role_id"));
                                SPUtils.put(
                                        mContext.getApplicationContext(),
                                        "service_phone",
                                        jsonObject.getString("service_phone"));
                                SPUtils.put(
                                        mContext.getApplicationContext(),
                                        "version", jsonObject.getInt("version"));
                                SPUtils.put(
                                        mContext.getApplicationContext(),
                                        "role_type",
                                        jsonObject.getInt("role_type"));
                                SPUtils.put(mContext.getApplicationContext(),
                                        "isLogonfailure", false);
                                // Writing record_time restarts the ten-hour window that
                                // isAutoLogin checks.
                                SPUtils.put(mContext.getApplicationContext(),
                                        "record_time", Calendar.getInstance().getTimeInMillis());
                                // The new token must replace the stale one in params before
                                // addRequest signs them; otherwise the replayed request would
                                // carry the old token.
                                add("access_token",
                                        jsonObject.getString("access_token"));
                                MJsonRequest mJsonRequest = addRequest();
                                // The replay uses a fixed 10000 ms timeout with no retries, not
                                // the limit passed to sendSetLimitTime.
                                mJsonRequest
                                        .setRetryPolicy(new DefaultRetryPolicy(
                                                10000,
                                                0,
                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                MorningApplication.getApp().addRequestQueue(
                                        mJsonRequest, tag);
                            } else {
                                // Any other result ends the flow: the caller gets ErrOperation
                                // with a null error, and then the logon-failure dialog is raised.
                                if (isShowDialog != null && isShowDialog) dismissDialog();
                                if (httpUtilListener != null) httpUtilListener.ErrOperation(null, mKey, posTag);
                                logonfailure("登录失效");
                            }
                        } catch (JSONException e) {
                            // A malformed login response is only logged, and no listener callback
                            // runs.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // When the network fails during login, the original request is never sent; the
                // caller gets the Volley error and a toast is shown.
                if (isShowDialog != null && isShowDialog) dismissDialog();
                if (httpUtilListener != null) httpUtilListener.ErrOperation(arg0, mKey, posTag);
                MyUtil.showToast(mContext,
                        "获取数据失败,请检查网络连接", Toast.LENGTH_SHORT);
            }
        }, params, false);
        MorningApplication.getApp().addRequestQueue(mJsonRequest,
                "autoLogon");
    }

    /**
     * Makes the request eligible for the queue's cache; MJsonRequest sets how long entries live.
     */
    public void setShouldCache() {
        isCache = true;

    }

    /**
     * Uses a default timeout of 10000 ms.
     */
    public void send(HttpInterface.HttpUtilListener httpUtilListenerserr, Boolean showDialog) {
        sendSetLimitTime(httpUtilListenerserr, showDialog, 10000);
    }

    /**
     * Stores the listener and the dialog choice first, because the response listeners and
     * autoLogon both read them. isAutoLogin is evaluated before the other checks and refreshes
     * record_time as a side effect. Auto-logon is skipped when the tag equals the login URL, or
     * while the isLogonfailure flag is set. Otherwise the request goes out with limittime as its
     * timeout and zero retries.
     */
    public void sendSetLimitTime(HttpInterface.HttpUtilListener httpUtilListenerserr, Boolean showDialog, int limittime) {
        isShowDialog = showDialog;
        httpUtilListener = httpUtilListenerserr;
        if (isAutoLogin() && !tag.equals(Config.URL_LOGIN) && !(Boolean) SPUtils.get(mContext.getApplicationContext(), "isLogonfailure", false)) {
            autoLogon();
        } else {
            MJsonRequest mJsonRequest = addRequest();
            mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(limittime,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MorningApplication.getApp().addRequestQueue(mJsonRequest, tag);
        }
    }

    /**
     * Shows the overlay by default.
     */
    public void send(final HttpInterface.HttpUtilListener httpUtilListenerserr) {
        send(httpUtilListenerserr, true);
    }

    /**
     * A result of -102 is handled as a lost login: the caller gets ErrOperation with a null error,
     * and then the logon-failure dialog shows the server's msg text. Any other result, success or
     * not, goes to Operation for the caller to interpret.
     */
    public Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject json) {
            if (isShowDialog) {
                dismissDialog();
            }
            try {
                if (json.getInt("result") == -102) {
                    if (httpUtilListener != null) {
                        httpUtilListener.ErrOperation(null, mKey, posTag);
                    }
                    logonfailure(json.getString("msg"));
                } else {

                    httpUtilListener.Operation(json, mKey, posTag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The caller's ErrOperation runs before the overlay is hidden and the toast is shown.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(final VolleyError error) {
            if (httpUtilListener != null) {
                httpUtilListener.ErrOperation(error, mKey, posTag);
            }
            if (isShowDialog) {
                dismissDialog();
            }
            if (isShowNoNetResponse) {
                MyUtil.showToast(mContext,
                        "获取数据失败,请检查网络连接", Toast.LENGTH_SHORT);
            }
        }
    };
    private HttpInterface.HttpUtilListener httpUtilListener;

    /**
     * The persistent isDialogShow flag lets only one instance build the dialog at a time. Later
     * calls are ignored until the flag is cleared by either button or by dismissal. Setting
     * isLogonfailure makes sendSetLimitTime stop trying auto-logon.
     */
    private void logonfailure(String msg) {
        if ((boolean) SPUtils.get(mContext.getApplicationContext(),
                "isDialogShow", false) == false) {
            SPUtils.put(mContext.getApplicationContext(), "isLogonfailure",
                    true);
            SPUtils.put(mContext.getApplicationContext(), "isDialogShow", true);
            dialog = new DialogFactory()
                    .getDialog(mContext, msg, "取消", "确定",
                            new DialogFactory.MDialogListener() {

                                @Override
                                public void rightbt(int key) {
                                    // The confirm path calls MyUtil.exitLoadData, clears the flag,
                                    // calls AppManager's finishAllActivity and then starts
                                    // LoadActivity from this context.
                                    MyUtil.exitLoadData(mContext.getApplicationContext());
                                    SPUtils.put(mContext
                                            .getApplicationContext(), "isDialogShow", false);
                                    AppManager.getAppManager().finishAllActivity();
                                    Intent intent = new Intent(mContext,
                                            LoadActivity.class);
                                    ((Activity) mContext).startActivity(intent);
                                }

                                @Override
                                public void leftbt(int key) {
                                    SPUtils.put(mContext
                                            .getApplicationContext(), "isDialogShow", false);
                                }
                            });
            // Dismissing by any route also clears the flag, so a later failure can show the dialog
            // again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    SPUtils.put(mContext.getApplicationContext(),
                            "isDialogShow", false);
                }
            });
        }
    }

    /**
     * 将参数添加到列表
     */
    public void add(String key, String value) {
        params.put(key, value);
    }

    /**
     * 取消请求
     */
    public static void cancel(String TAG) {
        MorningApplication.getApp().cancelRequestQueue(TAG);
    }

    /**
     * The listener runs before the requests are cancelled.
     */
    public static void cancel(String TAG,
                              HttpInterface.CancelListener cancelListener) {
        cancelListener.operation();
        cancel(TAG);
    }

    public void setKey(int key) {
        mKey = key;
    }

    /**
     * Signs the map in place. Entries are sorted by lowercase key. Each non-empty value
     * contributes its lowercase key, an equals sign and the value, with no separator between
     * pairs. A fixed string, a fresh nonce, a source parameter and the fixed string again are then
     * appended, and the lowercase MD5 of that text becomes sign. Example: {Page=2,
     * access_token=abc, q=} gives access_token=abcpage=2 before the suffix, because q is skipped.
     */
    private void setSign(Map<String, String> map) {
        List<HttpData> httpDatas = new ArrayList<>();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            httpDatas.add(new HttpData(entry.getKey(), entry.getValue()));
        }
        Collections.sort(httpDatas, new Comparator<HttpData>() {
            @Override
            public int compare(HttpData lhs, HttpData rhs) {
                return lhs.key.toLowerCase().compareTo(rhs.key.toLowerCase());
            }
        });
        String result = "";
        for (HttpData httpData : httpDatas) {
            if (httpData.value == null || httpData.value.equals("")) {
                continue;
            }
            result = result + httpData.key.toLowerCase() + "=" + httpData.value;
        }

        // A random UUID with its hyphens removed, 32 hex characters long, so each call produces a
        // different sign.
        String apb_nonce = UUID.randomUUID().toString().trim().replaceAll("-", "");
        result = result + "SIGN_SALT_PLACEHOLDER" + apb_nonce + "&source=http://app.example" + "SIGN_SALT_PLACEHOLDER";
        httpDatas.add(new HttpData("apb_nonce", apb_nonce));
        httpDatas.add(new HttpData("sign", MyUtil.getMD5(result).toLowerCase()));
        // The map is rebuilt with the original-case keys plus apb_nonce and sign. Empty values are
        // dropped here too, so only the non-empty pairs that went into the signature are sent.
        map.clear();
        for (HttpData httpData : httpDatas) {
            if (httpData.value == null || httpData.value.equals("")) {
                continue;
            }
            map.put(httpData.key, httpData.value);
        }
    }

    /**
     * A key-value pair, used so entries can be sorted and extended while signing.
     */
    private class HttpData {
        public HttpData(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }

        public String key = "";
        public String value = "";
    }

}
