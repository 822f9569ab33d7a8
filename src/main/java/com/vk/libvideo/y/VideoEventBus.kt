/*
 * Single shared PublishSubject: post delivers each event only to observers already subscribed via
 * getEvents, with no replay of earlier events.
 */
package com.vk.libvideo.y

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object VideoEventBus {

    private val subject: PublishSubject<VideoEvents> = PublishSubject.create()

    @JvmStatic
    fun getEvents() : Observable<VideoEvents> {
        return subject
    }

    @JvmStatic
    fun post(event: VideoEvents) {
        subject.onNext(event)
    }
}
