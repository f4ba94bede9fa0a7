// Stand-in for the Umeng feedback SDK's FeedbackAgent: entry point of the in-app feedback service.
// With no feedback server, the conversation and the user's contact info are kept on the device
// (SharedPreferences); see Conversation.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";
    private static final String PREFS = "umeng_fb_user";
    private static final String KEY_USER_INFO = "user_info";

    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Developer replies would arrive by push; there is no push channel, so this only logs. */
    public void openFeedbackPush() {
        Log.i(TAG, "feedback push unavailable; replies are picked up by sync");
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** Sets the info sent by the next updateUserInfo(). */
    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    /** The info set or last stored, or null when there is none. Its contact map is never null. */
    public UserInfo getUserInfo() {
        if (userInfo != null) {
            if (userInfo.getContact() == null) {
                userInfo.setContact(new HashMap<String, String>());
            }
            return userInfo;
        }
        String raw = prefs().getString(KEY_USER_INFO, null);
        if (raw == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(raw);
            UserInfo info = new UserInfo();
            Map<String, String> contact = new HashMap<String, String>();
            JSONObject c = o.optJSONObject("contact");
            if (c != null) {
                Iterator<String> keys = c.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    contact.put(k, c.optString(k));
                }
            }
            info.setContact(contact);
            info.setAgeGroup(o.optInt("age_group", 0));
            userInfo = info;
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "stored user info unreadable", e);
            return null;
        }
    }

    /**
     * Stores the info given to setUserInfo(); blocking. Returns whether it was stored.
     */
    public boolean updateUserInfo() {
        UserInfo info = userInfo;
        if (info == null) {
            return false;
        }
        try {
            JSONObject o = new JSONObject();
            JSONObject c = new JSONObject();
            if (info.getContact() != null) {
                for (Map.Entry<String, String> e : info.getContact().entrySet()) {
                    c.put(e.getKey(), e.getValue());
                }
            }
            o.put("contact", c);
            o.put("age_group", info.getAgeGroup());
            return prefs().edit().putString(KEY_USER_INFO, o.toString()).commit();
        } catch (JSONException e) {
            Log.e(TAG, "user info not stored", e);
            return false;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
