package com.meltara.app.morning;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.SPUtils;
import com.meltara.app.morning.util.playsound.PlaySoundUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

/**
 * The application: holds the signed-in session (access token, role) and the Volley request queue,
 * and sets up the libraries no screen sets up itself (image loader, voice announcer, download
 * client, push service).
 */
public class MorningApplication extends Application {

    private static MorningApplication app;

    private RequestQueue requestQueue;
    private int roleId = -1;

    public static MorningApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        // Universal Image Loader, used by the screens through ImageLoader.getInstance().
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Voice announcement of takings (MyReceiver plays through PlaySoundUtil.getInstance()).
        try {
            PlaySoundUtil.init(this);
        } catch (RuntimeException e) {
            L.e("MorningApplication", "voice announcer not available: " + e);
        }

        // Download client for the update apk (UpdateService, DownLoadUtil).
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build());

        // Push service (registration id sent at login).
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /** The access token of the signed-in user, "" when nobody is signed in. Survives restarts. */
    public String getAccess() {
        return (String) SPUtils.get(this, "access_token", "");
    }

    public void setAccess(String access) {
        SPUtils.put(this, "access_token", access == null ? "" : access);
    }

    /** Role of the signed-in user (0 merchant), as the login reply gave it. */
    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /** Id of the signed-in user, saved at login. */
    public String getUid() {
        return (String) SPUtils.get(this, "uid", "");
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /** Queues request under tag, so cancelRequestQueue(tag) can drop it. */
    public <T> void addRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelRequestQueue(String tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
