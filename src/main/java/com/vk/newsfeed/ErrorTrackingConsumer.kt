/*
 * RxJava error consumer that logs each received throwable to the exception tracker.
 */
package com.vk.newsfeed

import com.vk.metrics.eventtracking.VkTracker
import io.reactivex.functions.Consumer

internal object ErrorTrackingConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        VkTracker.logException(e)
    }
}
