/*
 * Checks the server for a new APK and, once the user confirms, starts UpdateService with the
 * download URL. One shared instance holds the channel read from the manifest meta-data and an
 * isDownStart flag. UpdateService and the local download routine set that flag while a transfer
 * runs, and getUpdate reads it to show a "downloading" dialog instead of asking the server again.
 * Progress and the finished file are reported through NotificationUtils, which posts every state
 * under the same notification id 10.
 */
package com.meltara.app.morning;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.meltara.app.morning.http.HttpInterface;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.view.DialogFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadUtil {
    public Context context;
    /**
     * Shared instance, created lazily by getInstance. UpdateService reads this field directly to
     * toggle isDownStart, so it stays null until getInstance has run at least once.
     */
    public static DownLoadUtil downLoadUtil = null;
    /**
     * True while an APK transfer is running; both the error and success paths reset it, so a later
     * getUpdate can query the server again.
     */
    public boolean isDownStart = false;
    public static final String UPDATE_URL = Config.JAVA_UPDATE_URL + "user/updateAPP";
    private NotificationCompat.Builder builder;
    /**
     * Distribution channel from the APK_CHANNEL meta-data entry, sent with every update check; it
     * stays null if the package lookup throws.
     */
    private String channel;


    private DownLoadUtil(Context context) {
        this.context = context;
        try {
            // GET_META_DATA is required, otherwise metaData is not filled in for the returned
            // ApplicationInfo.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("APK_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized, so it relies on being called from one thread. Each call replaces the
     * stored context with the caller's, which means dialogs and toasts go to the latest caller,
     * while the channel keeps the value read at first creation.
     */
    public static DownLoadUtil getInstance(Context context) {
        if (downLoadUtil == null) {
            downLoadUtil = new DownLoadUtil(context);
        }
        downLoadUtil.context = context;
        return downLoadUtil;
    }

    /**
     * 检查更新
     */
    public void getUpdate(final boolean isAuto) {
        // While a download runs, only an information dialog is shown and no request is sent.
        if (isDownStart) {
            new DialogFactory().getDialog(context, "正在下载。。。", "确定", null);
        } else {
            HttpUtil httpUtil = new HttpUtil(context, UPDATE_URL, UPDATE_URL);
            httpUtil.add("channel", channel);
            httpUtil.add("apkName", "youdian");
            // The last argument is !isAuto, so a manual check passes true and an automatic one
            // passes false to HttpUtil.send.
            httpUtil.send(new HttpInterface.HttpUtilListener() {
                @Override
                public void Operation(final JSONObject json, int key, int posTag) throws JSONException {
                    Log.e("chx", "Operation: " + json.toString());
                    // A result of 200 means an update is offered: updateMsg is shown with cancel
                    // on the left button and update on the right button.
                    if (json.getInt("result") == 200) {
                        new DialogFactory().getDialog(context, json.getString("updateMsg"), "取消", "更新", new DialogFactory.MDialogListener() {
                            @Override
                            public void leftbt(int key) {

                            }

                            @Override
                            public void rightbt(int key) {
                                // 需获得存储卡写的权限
                                if (ContextCompat.checkSelfPermission(context,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(context, "请先打开存储权限!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The current epoch milliseconds are appended as a time query
                                    // parameter, so each request URL differs. If the response has
                                    // no url, the exception is printed and the service still
                                    // starts, but without a url extra.
                                    Intent intent = new Intent(context, UpdateService.class);
                                    try {
                                        intent.putExtra("url", json.getString("url") + "?time=" + new Date().getTime());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    context.startService(intent);

                                }
                            }
                        });
                    } else if (!isAuto) {
                        // For any other result, only a manual check shows the server's msg;
                        // automatic checks stay silent.
                        new DialogFactory().getDialog(context, json.getString("msg"), "确定", null);
                    }
                }

                // Network errors are ignored, for both manual and automatic checks.
                @Override
                public void ErrOperation(VolleyError error, int key, int posTag) {
                }
            }, !isAuto);
        }
    }

    /**
     * 下载新版本
     */
    private void downLoadApk(final String url) {
        // The flag is set before the request starts, so a getUpdate call made during the transfer
        // sees it.
        isDownStart = true;
        // Progress 0 posts a first notification with an indeterminate bar and returns the builder
        // that later progress updates reuse.
        builder = NotificationUtils.getNotification(context, 0, null, null);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(
                        new FileCallBack(Environment.getExternalStorageDirectory()
                                .getAbsolutePath(), "morning.apk") {

                            @Override
                            public void inProgress(float p, long total, int id) {
                                // p is a fraction from 0 to 1; for example, 0.4 becomes 40. Only
                                // multiples of 20 (0, 20, …, 100) post an update, and the same
                                // value can repeat across several callbacks.
                                final int progress = (int) (p * 100);
                                if (progress % 20 == 0) {
                                    // Each qualifying update posts the notification from a new
                                    // thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationUtils.updateNotification(context, builder.setContentText("正在下载:" + progress + "%").setProgress(100, progress, progress <= 0).build());
                                        }
                                    }).start();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                isDownStart = false;
                                // -1 gives an indeterminate bar with the failure text.
                                NotificationUtils.getNotification(context, -1, "下载失败", null);
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                isDownStart = false;
                                // Passing the file lets NotificationUtils check its signature and
                                // open the installer.
                                NotificationUtils.getNotification(context, 100, "下载完成点击安装", file);
                            }
                        });
    }


}
