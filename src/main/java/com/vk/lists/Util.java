/*
 * Converts density-independent pixels to whole device pixels.
 */
package com.vk.lists;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;

class Util {
    /**
     * Converts dp to pixels with device density applied.
     */
    public static int dpToPx(@NonNull Resources res, int dp) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
