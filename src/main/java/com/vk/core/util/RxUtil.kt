package com.vk.core.util

import com.vk.log.L
import io.reactivex.functions.Consumer

object RxUtil {

    /** Logs the errors of a stream whose errors need no other handling. */
    @JvmStatic
    fun errorConsumer(): Consumer<Throwable> = Consumer { L.e(it) }

    /** Logs the errors of a stream under [tag]. */
    @JvmStatic
    fun errorLogger(tag: String): Consumer<Throwable> = Consumer { L.e(tag, it) }
}
