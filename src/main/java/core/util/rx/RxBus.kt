/*
 * Wraps a serialized PublishSubject, so posts from any thread are delivered one at a time, nothing
 * is replayed to later subscribers, and an event posted with no subscribers is dropped.
 */
package core.util.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An event bus: what is posted goes to everyone subscribed to [events] at that moment. */
class RxBus<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun events(): Observable<T> = subject

    companion object {
        private val instance = RxBus<Any>()

        /** The app's bus, for events between screens that do not know each other. */
        @JvmStatic
        fun getInstance(): RxBus<Any> = instance
    }
}
