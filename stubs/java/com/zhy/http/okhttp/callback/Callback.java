// Stand-in for the okhttputils download helper's Callback: turns a response into a result on the
// network thread (parseNetworkResponse), then hears onResponse / onError and progress on the main
// looper.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Progress: fraction done (0..1) of total bytes. Default does nothing. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
