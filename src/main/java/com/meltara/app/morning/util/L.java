/*
 * Forwards info and error messages to android.util.Log while isDebug is set; String.valueOf turns
 * a null message into the text "null".
 */
package com.meltara.app.morning.util;

import android.util.Log;

/**
 * Log helper over android.util.Log; the one-argument forms use the app's tag.
 */
public class L {

    private static final String TAG = "morning";
    /**
     * When false, every method here logs nothing.
     */
    private static final boolean isDebug = true;

    private L() {
    }

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, String.valueOf(msg));
    }
}
