/*
 * Compares the screen's aspect ratio with the 9:16 story frame, using the system display metrics.
 */
package com.vk.camera.cadre

import android.content.res.Resources

/** The story's frame (9:16) on this screen. */
object CadreUtils {
    /** Whether the screen is longer than a story, so its page needs a background around the frame. */
    @JvmStatic
    fun needsBackground(): Boolean {
        val metrics = Resources.getSystem().displayMetrics
        val long = maxOf(metrics.widthPixels, metrics.heightPixels)
        val short = minOf(metrics.widthPixels, metrics.heightPixels)
        // The ratios are cross-multiplied to stay in integers: 1080 by 2400 gives 21600 > 17280,
        // so a background is needed. A zero side gives false.
        return short > 0 && long * 9 > short * 16
    }
}
