package com.quadavex.mytools.utils;

import android.content.Context;

/**
 * Converts dp and sp values to pixels for the given context's screen, rounding to the nearest
 * pixel.
 */
public class DisplayUtils {

    public static int dp2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the scaled density, so the user's font size setting is included.
     */
    public static int sp2px(float spValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
