// Stand-in for the Logger library's Logger: formatted logging handed on to android.util.Log under
// one tag (default "PRETTYLOGGER", changed by init(tag)); json() pretty-prints a JSON text.
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {

    private static final String DEFAULT_TAG = "PRETTYLOGGER";
    private static volatile String tag = DEFAULT_TAG;

    private Logger() {
    }

    public static void init() {
        init(DEFAULT_TAG);
    }

    public static void init(String newTag) {
        tag = newTag == null || newTag.length() == 0 ? DEFAULT_TAG : newTag;
    }

    /**
     * Writes the formatted message as one plain Log line, unlike the library's Logger, which wraps
     * it in a bordered box with thread and calling-method lines.
     */
    public static void d(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void e(Throwable throwable, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    /** Logs a JSON object or array text, indented; other text is logged as an error. */
    public static void json(String json) {
        if (json == null || json.trim().length() == 0) {
            Log.d(tag, "Empty/Null json content");
            return;
        }
        String s = json.trim();
        try {
            if (s.startsWith("{")) {
                Log.d(tag, new JSONObject(s).toString(2));
            } else if (s.startsWith("[")) {
                Log.d(tag, new JSONArray(s).toString(2));
            } else {
                Log.e(tag, "Invalid Json: " + s);
            }
        } catch (JSONException e) {
            Log.e(tag, "Invalid Json: " + s);
        }
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }
}
