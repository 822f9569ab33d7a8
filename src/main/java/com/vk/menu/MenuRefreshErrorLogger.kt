/*
 * Rx error consumer for menu refreshes that logs each Throwable through L.error, without
 * rethrowing.
 */
package com.vk.menu

import com.vk.log.L
import io.reactivex.functions.Consumer

internal object MenuRefreshErrorLogger : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        logError(e)
    }

    private fun logError(e: Throwable) {
        L.error(e)
    }
}
