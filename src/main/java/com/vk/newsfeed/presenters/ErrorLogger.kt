/*
 * Logs each throwable an Rx subscriber hands it through L.error.
 */
package com.vk.newsfeed.presenters

import com.vk.log.L
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        L.error(throwable)
    }
}
