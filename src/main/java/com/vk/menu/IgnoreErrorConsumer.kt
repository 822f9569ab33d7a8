/*
 * Rx error consumer that discards every Throwable without logging or rethrowing it.
 */
package com.vk.menu

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        ignoreError(e)
    }

    private fun ignoreError(e: Throwable) {}
}
