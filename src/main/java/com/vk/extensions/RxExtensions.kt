/*
 * Ties a Disposable to a lifecycle owner by observing the owner's destroy event.
 */
package com.vk.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable

/** Disposes of this when [owner] (an activity or fragment) is destroyed. */
fun Disposable.disposeWith(owner: LifecycleOwner) {
    val disposable = this
    owner.lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            // The observer removes itself first so the lifecycle stops holding it, then disposes;
            // this happens once, at ON_DESTROY.
            owner.lifecycle.removeObserver(this)
            disposable.dispose()
        }
    })
}
