/*
 * Ties animations to RxJava lifetimes and end callbacks. Each dispose helper wraps cancel() in a
 * disposable and adds it to a CompositeDisposable, so disposing the composite stops the animation.
 */
package com.vk.core.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables

/** The animation is cancelled when [disposables] are disposed. */
fun Animator.cancelOnDispose(disposables: CompositeDisposable) {
    // If the composite is already disposed, add disposes the new disposable at once, so the
    // animation is cancelled right away.
    disposables.add(Disposables.fromAction { cancel() })
}

/** The view's animation is cancelled when [disposables] are disposed. */
fun ViewPropertyAnimator.disposeWith(disposables: CompositeDisposable) {
    disposables.add(Disposables.fromAction { cancel() })
}

/** Runs [action] once the animation has ended. */
fun Animator.doOnEnd(action: () -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        // Android calls onAnimationEnd after a cancel as well, so action also runs for a cancelled
        // animation.
        override fun onAnimationEnd(animation: Animator) = action()
    })
}
