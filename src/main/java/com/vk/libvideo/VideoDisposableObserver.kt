/*
 * A DisposableObserver base for video requests: each value goes to the one abstract method, errors
 * go to ApiUtils with the held context, and completion is ignored, so subclasses write only the
 * success path.
 */
package com.vk.libvideo

import android.content.Context
import com.vk.api.base.ApiUtils
import io.reactivex.observers.DisposableObserver

/** An answer of a video request: the result to [onResult]; an error is shown to the user. */
abstract class VideoDisposableObserver<T : Any>(private val context: Context) : DisposableObserver<T>() {

    abstract fun onResult(result: T)

    override fun onNext(t: T) = onResult(t)

    override fun onError(e: Throwable) {
        ApiUtils.showError(context, e)
    }

    override fun onComplete() {}
}
