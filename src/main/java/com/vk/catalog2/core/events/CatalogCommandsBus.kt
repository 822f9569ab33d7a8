/*
 * Relays a screen's block commands through a PublishSubject. post reaches only the observers
 * subscribed at that moment, and nothing is kept for later ones.
 */
package com.vk.catalog2.core.events

import com.vk.catalog2.core.events.common.CatalogCommand
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The commands of one catalog screen: what its blocks ask the screen and the other blocks to do. */
class CatalogCommandsBus {
    private val subject = PublishSubject.create<CatalogCommand>()

    fun observe(): Observable<CatalogCommand> = subject

    fun post(command: CatalogCommand) = subject.onNext(command)
}
