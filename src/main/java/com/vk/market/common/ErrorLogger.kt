/*
 * Logs every Throwable through L.error. The shared instance is the RxJava error consumer for page
 * loads.
 */
package com.vk.market.common

import com.vk.log.L
import io.reactivex.functions.Consumer

internal class ErrorLogger<T: Any?> : Consumer<Throwable> {
    companion object {
        val instance: ErrorLogger<Throwable> = ErrorLogger()
    }

    fun logError(t: Throwable) {
        L.error(t)
    }

    override fun accept(t: Throwable) {
        logError(t)
    }
}
