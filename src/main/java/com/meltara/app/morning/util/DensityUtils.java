package com.meltara.app.morning.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between dp, sp and pixels with the device's display metrics.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /** dp to whole pixels. */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                context.getResources().getDisplayMetrics());
    }

    /** sp to whole pixels (follows the user's font scale). */
    public static int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                context.getResources().getDisplayMetrics());
    }

    /** Pixels to sp, for TextView.setTextSize, which takes sp. */
    public static float px2sp(Context context, float pxVal) {
        return pxVal / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
