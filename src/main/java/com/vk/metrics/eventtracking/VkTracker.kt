package com.vk.metrics.eventtracking

import android.util.Log

/**
 * The app's event and error tracker; errors go to the log.
 */
object VkTracker {

    @JvmStatic
    fun logException(th: Throwable) {
        Log.e("VkTracker", th.message, th)
    }
}
