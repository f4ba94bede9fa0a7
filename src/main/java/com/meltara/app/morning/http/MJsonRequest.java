/*
 * A Volley POST request that sends a form parameter map and delivers the response body parsed as a
 * JSONObject. The constructor stores the listener and the map and logs the request. Volley then
 * reads getHeaders and getParams to send it, calls parseNetworkResponse to decode the reply, and
 * calls deliverResponse to hand the result to the listener. Cache entries are keyed by the URL
 * plus a hash of the stable parameters, and they get fixed lifetimes whatever the server's cache
 * headers say.
 */
package com.meltara.app.morning.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.orhanobut.logger.Logger;
import com.meltara.app.morning.util.MyUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MJsonRequest extends Request<JSONObject> {

    private String url;
    private Map<String, String> mMap;
    private Response.Listener<JSONObject> mListener;

    public MJsonRequest(String url, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener,
                        Map<String, String> map, boolean isCache) {
        super(Request.Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
        setShouldCache(isCache);
        this.url = url;
        // This must come after mMap is set, because the log reads the map.
        printParameters();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<>();

        header.put("Charset", "UTF-8");
        header.put("clientSort", "android");
        header.put("version", "5.0.0.0");

        return header;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            JSONObject json = new JSONObject(jsonString);
            Logger.json(json.toString());
            return Response.success(json, parseIgnoreCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public String getCacheKey() {
        String paramString = "";

        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            if("apb_nonce".equals(entry.getKey()) || "sign".equals(entry.getKey()))
                continue;
            paramString = paramString + entry.getKey() + entry.getValue();
        }


        return url + MyUtil.getMD5(paramString);
    }

    private void printParameters() {
        try {
            String msg = "Http地址：" + getUrl() + "\n";
            msg += "Http请求头：" + getHeaders() + "\n";
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                // credentials are kept out of the log
                if(entry.getKey().equals("sign") || entry.getKey().equals("apb_nonce")
                        || entry.getKey().equals("password") || entry.getKey().equals("access_token")){
                    continue;
                }
                msg += "Http参数*" + entry.getKey() + ":" + entry.getValue() + "\n";
            }
            Logger.i(msg);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the cache entry from fixed times and ignores the server's Cache-Control and Expires
     * headers. The soft TTL is 3000 ms ahead and the hard TTL is 86,400,000 ms (24 hours) ahead. A
     * repeat within 3 seconds is served from the cache alone; a later repeat within 24 hours gets
     * the cached copy and a refresh; after that a fresh fetch is made. Date and ETag are kept when
     * present, and serverDate stays 0 when there is no Date header.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = 3 * 1000; // in 3 seconds
        final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

}
