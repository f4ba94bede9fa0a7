// Stand-in for the okhttputils download helper's RequestCall: runs one built request
// asynchronously on the shared okhttp3 client. The response is parsed by the callback on the
// network thread; onResponse / onError then run on the main looper.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a GET on the shared client and posts the callback's result or error to the main looper.
 */
public class RequestCall {

    /** id handed to the callbacks */
    private final int id = 0;
    private final String url;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(final Callback<?> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            // Bad or missing url: report it like a failed request.
            deliverError(utils, null, new IOException("bad url: " + url, e), callback);
            return;
        }
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(utils, c, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliverError(utils, c, new IOException("Canceled!"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(utils, c, new IOException("request failed, response's code is : "
                                + response.code()), callback);
                        return;
                    }
                    Object result = callback == null ? null : callback.parseNetworkResponse(response, id);
                    deliverResult(utils, result, callback);
                } catch (Exception e) {
                    deliverError(utils, c, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void deliverError(OkHttpUtils utils, final Call c, final Exception e, final Callback<?> callback) {
        if (callback == null) {
            return;
        }
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverResult(OkHttpUtils utils, final Object result, final Callback callback) {
        if (callback == null) {
            return;
        }
        utils.getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
            }
        });
    }
}
