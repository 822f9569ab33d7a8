/*
 * Error path of the refresh: clears MenuCache.locationDisposable as the success path does, then
 * logs the Throwable.
 */
package com.vk.menu

import com.vk.log.L
import io.reactivex.functions.Consumer

internal object SuperAppMenuMergeErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        handleError(e)
    }

    private fun handleError(e: Throwable) {
        MenuCache.locationDisposable = null
        L.error(e)
    }
}
