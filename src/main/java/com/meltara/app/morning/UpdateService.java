/*
 * Downloads the APK from the url extra in the background to morning.apk in the root of external
 * storage, posting progress on notification id 10. It finishes through NotificationUtils, which
 * may launch the installer. While it runs it sets DownLoadUtil's shared isDownStart flag, if that
 * instance exists, so update checks show a "downloading" dialog instead. The service stops itself
 * after both success and failure.
 */
package com.meltara.app.morning;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * 后台自动下载APK
 */
public class UpdateService extends Service {
    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no work: the start is stopped, and START_NOT_STICKY means the system
        // does not recreate the service for it.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        downLoadApk(intent.getStringExtra("url"));
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 下载新版本
     */
    private void downLoadApk(final String url) {
        // The flag is touched only if DownLoadUtil.getInstance has already created the shared
        // instance.
        if(DownLoadUtil.downLoadUtil!=null){
            DownLoadUtil.downLoadUtil.isDownStart = true;
        }
       // Posts an initial indeterminate notification and keeps the builder for progress updates.
       builder  =   NotificationUtils.getNotification(UpdateService.this,0,null,null);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(
                        new FileCallBack(Environment.getExternalStorageDirectory()
                                .getAbsolutePath(), "morning.apk") {

                            @Override
                            public void inProgress(float p, long total, int id) {
                               final int progress = (int) (p * 100);
                                // Uses the same 20% step as DownLoadUtil, but posts directly
                                // through the manager on the callback thread and refreshes the
                                // timestamp each time.
                                if (progress % 20 == 0) {
                                    manager.notify(10, builder.setWhen(System.currentTimeMillis()).setContentText("正在下载:" + progress + "%").setProgress(100, progress, progress <= 0).build());
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                if(DownLoadUtil.downLoadUtil!=null){
                                    DownLoadUtil.downLoadUtil.isDownStart = false;
                                }
                                // -1 shows an indeterminate bar with the failure text before the
                                // service stops.
                                NotificationUtils.getNotification(UpdateService.this,-1,"下载失败",null);
                                stopSelf();
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                if(DownLoadUtil.downLoadUtil!=null){
                                    DownLoadUtil.downLoadUtil.isDownStart = false;
                                }
                                // Passing the file lets NotificationUtils verify the APK's
                                // signature and open the installer.
                                NotificationUtils.getNotification(UpdateService.this,100,"下载完成点击安装",file);
                                stopSelf();
                            }
                        });
    }
}
