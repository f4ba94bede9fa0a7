// Stand-in for the Umeng feedback SDK's Conversation: the feedback thread between the user and the
// developer. With no feedback server, the thread is kept on the device, in the app's
// SharedPreferences ("umeng_fb_conversation", key "replies", a JSON array of replies with
// reply_id, content, type, status, created_at, reported). sync() marks the user's unsent replies
// as sent and reports them, then reports stored developer replies not reported before; callbacks
// run on the main looper.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {

    private static final String TAG = "Conversation";
    static final String PREFS = "umeng_fb_conversation";
    static final String KEY_REPLIES = "replies";

    private final Context context;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Loads the thread stored for this app. */
    public Conversation(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        load();
    }

    /** The live list of replies, oldest first. */
    public List<Reply> getReplyList() {
        return replies;
    }

    /** Adds a reply written by the user; it is sent by the next sync. */
    public void addUserReply(String content) {
        synchronized (replies) {
            replies.add(new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY,
                    System.currentTimeMillis(), Reply.STATUS_WILL_SENT));
            save();
        }
    }

    public void sync(final SyncListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Reply> sent = new ArrayList<Reply>();
                List<Reply> received = new ArrayList<Reply>();
                synchronized (replies) {
                    mergeStoredDevReplies();
                    for (Reply r : replies) {
                        if (Reply.TYPE_DEV_REPLY.equals(r.type)) {
                            if (!r.reported) {
                                r.reported = true;
                                received.add(r);
                            }
                        } else if (!Reply.STATUS_SENT.equals(r.status)) {
                            r.status = Reply.STATUS_SENT;
                            sent.add(r);
                        }
                    }
                    save();
                }
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(received);
                }
            }
        });
    }

    /** Picks up developer replies written to storage since this thread was loaded. */
    private void mergeStoredDevReplies() {
        for (Reply stored : read()) {
            if (!Reply.TYPE_DEV_REPLY.equals(stored.type)) {
                continue;
            }
            boolean known = false;
            for (Reply r : replies) {
                if (r.reply_id != null && r.reply_id.equals(stored.reply_id)) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                int at = replies.size();
                while (at > 0 && replies.get(at - 1).created_at > stored.created_at) {
                    at--;
                }
                replies.add(at, stored);
            }
        }
    }

    private void load() {
        synchronized (replies) {
            replies.clear();
            replies.addAll(read());
        }
    }

    private List<Reply> read() {
        List<Reply> list = new ArrayList<Reply>();
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String raw = sp.getString(KEY_REPLIES, null);
        if (raw == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                list.add(Reply.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "stored conversation unreadable", e);
        }
        return list;
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply r : replies) {
                array.put(r.toJson());
            }
        } catch (JSONException e) {
            Log.e(TAG, "conversation not saved", e);
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_REPLIES, array.toString()).commit();
    }
}
