package com.meltara.app.morning.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

/**
 * Soft keyboard helpers.
 */
public class KeyBoardUtils {

    private KeyBoardUtils() {
    }

    /** Hides the soft keyboard shown for mEditText. */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Keeps the system keyboard from popping up for ed (the screen has its own number pad) while
     * the field still takes focus and shows its cursor.
     */
    public static void hideSoftInputMethod(EditText ed, Activity activity) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= 21) {
            ed.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (Exception e) {
                // very old systems: no keyboard suppression, the field still works
                ed.setInputType(android.text.InputType.TYPE_NULL);
            }
        }
    }
}
