// Stand-in for the Qiniu cloud-storage SDK's ResponseInfo: outcome of one upload request (HTTP
// status code, or a negative code when no HTTP answer was had, and an error text).
package com.qiniu.android.http;

public final class ResponseInfo {

    /** No usable answer from the server (connection failed, unreadable reply). */
    public static final int NETWORK_ERROR = -1;
    /** The upload could not start: bad argument or unreadable file. */
    public static final int INVALID_ARGUMENT = -4;

    public final int statusCode;
    /** null when the upload succeeded */
    public final String error;
    /** milliseconds the request took */
    public final long duration;

    public ResponseInfo(int statusCode, String error, long duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + ", duration:" + duration + " ms}";
    }
}
