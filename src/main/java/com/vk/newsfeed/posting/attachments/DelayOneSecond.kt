/*
 * Maps any error to a one-second timer, so a retryWhen handler built on it resubscribes one second
 * after each failure.
 */
package com.vk.newsfeed.posting.attachments

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class DelayOneSecond : Function<Throwable, ObservableSource<Long>> {
    override fun apply(throwable: Throwable): Observable<Long> = Observable.timer(1L, TimeUnit.SECONDS)

    companion object {
        val instance = DelayOneSecond()
    }
}
