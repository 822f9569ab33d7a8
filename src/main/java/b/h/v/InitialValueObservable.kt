package b.h.v

import io.reactivex.Observable
import io.reactivex.Observer

/**
 * RxBinding's observable of a view's value that gives the current value first on subscription;
 * [skipInitialValue] gives only the later changes.
 */
abstract class InitialValueObservable<T> : Observable<T>() {

    protected abstract val initialValue: T

    protected abstract fun subscribeListener(observer: Observer<in T>)

    override fun subscribeActual(observer: Observer<in T>) {
        subscribeListener(observer)
        observer.onNext(initialValue)
    }

    fun skipInitialValue(): Observable<T> = object : Observable<T>() {
        override fun subscribeActual(observer: Observer<in T>) = subscribeListener(observer)
    }
}
