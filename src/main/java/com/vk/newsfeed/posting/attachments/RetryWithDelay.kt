/*
 * Serves as a retryWhen handler: each error from the source becomes a one-second timer through
 * DelayOneSecond, so the source is resubscribed after every failure without limit.
 */
package com.vk.newsfeed.posting.attachments

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class RetryWithDelay : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(observable: Observable<Throwable>): Observable<Long> {
        return observable.flatMap(DelayOneSecond.instance)
    }

    companion object {
        val instance = RetryWithDelay()
    }
}
