package com.vk.core.extensions

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Runs the observable for its side effect; the result is dropped and an error only logged. */
fun <T> Observable<T>.subscribeSilently(): Disposable = subscribe({}, { Log.w("Rx", it) })
