package core.util.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An event bus: what is posted goes to everyone subscribed to [events] at that moment. */
class RxBus<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun events(): Observable<T> = subject
}
