// Stand-in for the Umeng feedback SDK's Reply: one message of the feedback conversation, written
// either by the user or by the developer.
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

    static final String TYPE_USER_REPLY = "user_reply";
    static final String TYPE_DEV_REPLY = "dev_reply";

    static final String STATUS_WILL_SENT = "will_sent";
    static final String STATUS_SENDING = "sending";
    static final String STATUS_SENT = "sent";
    static final String STATUS_NOT_SENT = "not_sent";

    public String reply_id;
    public String content;
    /** "user_reply" or "dev_reply" */
    public String type;
    /** "will_sent", "sending", "sent" or "not_sent" */
    public String status;
    /** creation time in epoch milliseconds */
    public long created_at;

    /** Whether a sync has already reported this developer reply. */
    boolean reported;

    Reply(String content, String replyId, String type, long createdAt, String status) {
        this.content = content;
        this.reply_id = replyId;
        this.type = type;
        this.created_at = createdAt;
        this.status = status;
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("reply_id", reply_id);
        o.put("content", content);
        o.put("type", type);
        o.put("status", status);
        o.put("created_at", created_at);
        o.put("reported", reported);
        return o;
    }

    static Reply fromJson(JSONObject o) {
        Reply r = new Reply(o.optString("content", ""), o.optString("reply_id", ""),
                o.optString("type", TYPE_USER_REPLY), o.optLong("created_at", 0L),
                o.optString("status", STATUS_SENT));
        r.reported = o.optBoolean("reported", false);
        return r;
    }
}
