/*
 * RxJava helpers for fire-and-forget subscriptions, for tracking lifetimes through a
 * CompositeDisposable, and for a progress dialog shown while an Observable runs.
 */
package com.vk.core.extensions

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Runs the observable for its side effect; the result is dropped and an error only logged. */
fun <T> Observable<T>.subscribeSilently(): Disposable = subscribe({}, { Log.w("Rx", it) })

/** Shows a progress dialog over [context] from the subscription until the result (or error) arrives, which comes on the main thread. */
fun <T> Observable<T>.withProgress(context: Context): Observable<T> {
    // The holder is created once per withProgress call. doOnSubscribe fills it and doFinally
    // dismisses the dialog it holds.
    var dialog: ProgressDialog? = null
    // ProgressDialog.show in doOnSubscribe runs on the subscribing thread, so the subscription
    // must start on the main thread. Because observeOn comes first, doFinally and the subscriber's
    // callbacks run on the main thread after a result or an error. A dispose triggers doFinally on
    // the disposing thread.
    return observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { dialog = ProgressDialog.show(context, null, null, true) }
        .doFinally { dialog?.dismiss() }
}

/** Subscribes to [observable] for its side effect; an error is only logged. */
fun <T> subscribeSafe(observable: Observable<T>): Disposable = observable.subscribeSilently()

/** Keeps the subscription in [disposables], which ends it with the others. */
fun Disposable.addTo(disposables: io.reactivex.disposables.CompositeDisposable): Disposable = apply { disposables.add(this) }

/** Whether the work behind this disposable is still running (not yet disposed). */
fun Disposable?.isActive(): Boolean = this != null && !isDisposed

/** Keeps the subscription in [disposables] (as [addTo]), which ends it with the others. */
fun Disposable.subscribeTo(disposables: io.reactivex.disposables.CompositeDisposable): Disposable = addTo(disposables)
