/*
 * Relays events through a PublishSubject, so an event posted before anyone observes is lost, not
 * replayed to later observers.
 */
package com.vk.catalog2.core.events

import com.vk.catalog2.core.events.common.CatalogBusEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The events of one catalog screen, from its view holders to the screen. */
class CatalogEventsBus {
    private val subject = PublishSubject.create<CatalogBusEvent>()

    fun observe(): Observable<CatalogBusEvent> = subject

    fun post(event: CatalogBusEvent) = subject.onNext(event)
}
