/*
 * Passes each Throwable it receives to L.error, for use as an RxJava error consumer.
 */
package com.vk.libvideo.autoplay

import com.vk.log.L
import io.reactivex.functions.Consumer

private object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        L.error(it)
    }
}
