/*
 * Factories of RxJava callbacks: consumers that log errors through L, with or without a tag, and
 * no-op consumers and actions for streams whose results need no handling.
 */
package com.vk.core.util

import com.vk.log.L
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

object RxUtil {

    /** Logs the errors of a stream whose errors need no other handling. */
    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> = Consumer { L.e(it) }

    /** Does nothing: for a stream whose end needs no handling. */
    @JvmStatic
    fun emptyAction(): Action = Action {}

    /** Logs the errors of a stream under [tag]. */
    @JvmStatic
    fun errorLogger(tag: String): Consumer<Throwable> = Consumer { L.e(tag, it) }

    /** Does nothing with what comes (a value or an error that needs no handling). */
    @JvmStatic
    fun <T> emptyConsumer(): Consumer<T> = Consumer {}
}
