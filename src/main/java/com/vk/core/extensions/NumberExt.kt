/*
 * Converts dp to px with the system display density, not a given context's. The Int form rounds: 3
 * dp at density 2.625 is 7.875, which becomes 8 px.
 */
package com.vk.core.extensions

import android.content.res.Resources

/** Density-independent pixels to pixels. */
object NumberExt {
    @JvmStatic
    fun dp(value: Int): Int = Math.round(value * Resources.getSystem().displayMetrics.density)

    @JvmStatic
    fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density
}
