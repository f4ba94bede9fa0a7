// Stand-in for the Qiniu cloud-storage SDK's UploadManager: uploads bytes or a file under a key with
// an upload token. The upload is a real HTTP POST of the raw bytes, on a background thread, to
// System.getProperty("morning.server") + "upload?key=<key>&token=<token>" (the local stand-in API
// server); the JSON reply and the outcome go to the handler on the main looper.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the data with one raw application/octet-stream POST to the address in the morning.server
 * system property, not to Qiniu's upload hosts as the Qiniu SDK does, and has no resumable upload
 * for large files.
 */
public final class UploadManager {

    private static final String TAG = "UploadManager";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    /**
     * options is ignored here, while the Qiniu SDK applies the settings it carries to the upload.
     */
    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        if (data == null) {
            deliver(handler, key, new ResponseInfo(ResponseInfo.INVALID_ARGUMENT, "no data", 0), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(data, key, token, handler);
            }
        }, "upload-" + key).start();
    }

    /** Uploads the file at filePath. */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = readFile(new File(filePath));
                } catch (IOException e) {
                    deliver(handler, key, new ResponseInfo(ResponseInfo.INVALID_ARGUMENT,
                            "file unreadable: " + filePath, 0), null);
                    return;
                }
                upload(data, key, token, handler);
            }
        }, "upload-" + key).start();
    }

    private void upload(byte[] data, String key, String token, UpCompletionHandler handler) {
        long start = System.currentTimeMillis();
        String base = System.getProperty("morning.server");
        if (base == null || base.length() == 0) {
            deliver(handler, key, new ResponseInfo(ResponseInfo.NETWORK_ERROR,
                    "no upload server configured", 0), null);
            return;
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection conn = null;
        try {
            String url = base + "upload?key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                    + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : new String(readAll(in), "UTF-8");
            JSONObject reply = null;
            if (body.trim().length() > 0) {
                try {
                    reply = new JSONObject(body);
                } catch (JSONException e) {
                    Log.w(TAG, "reply is not JSON: " + body);
                }
            }
            long duration = System.currentTimeMillis() - start;
            String error = null;
            if (status != 200) {
                error = reply != null && reply.has("error") ? reply.optString("error") : "HTTP " + status;
            } else if (reply == null) {
                error = "reply is not JSON";
            }
            deliver(handler, key, new ResponseInfo(status, error, duration), reply);
        } catch (IOException e) {
            deliver(handler, key, new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e),
                    System.currentTimeMillis() - start), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final UpCompletionHandler handler, final String key,
                         final ResponseInfo info, final JSONObject reply) {
        Log.i(TAG, "upload " + key + ": " + info);
        if (handler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, reply);
            }
        });
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
