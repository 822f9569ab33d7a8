/*
 * Error consumer for the hide-ad request; it passes the throwable to L.error and does nothing
 * else.
 */
package com.vk.newsfeed.holders

import com.vk.log.L
import io.reactivex.functions.Consumer

internal object HideAdErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(t: Throwable) {
        L.error(t)
    }
}
