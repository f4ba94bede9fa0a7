// Stand-in for the JPush SDK's JPushInterface: the push service entry point. There is no push
// server here, so init and debug mode only log; the registration id is a stable per-install id
// kept in SharedPreferences. The ACTION_* / EXTRA_* names are the broadcast names MyReceiver
// handles.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_install";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /** Custom (in-app) message delivered by the push service. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** A notification was shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** The user tapped a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Extras JSON string attached to a message or notification. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Id of the shown notification (int). */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static volatile boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    /**
     * Returns this install's registration id, creating and storing it on first use.
     */
    public static String getRegistrationID(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (JPushInterface.class) {
            SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_REGISTRATION_ID, null);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
                sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
            }
            return id;
        }
    }
}
