/*
 * Fade and reset helpers built on View.animate(). fadeIn forces alpha 0 and VISIBLE before
 * animating to 1. fadeOut animates to 0 and can set GONE at the end. resetTranslation snaps the
 * transforms back with no animation.
 */
package com.vk.core.extensions

import android.view.View
import android.view.ViewPropertyAnimator

/** Shows the view by fading it in from transparent, [startDelay] ms from now; the animation started. */
fun View.fadeIn(duration: Long = 300L, startDelay: Long = 0L): ViewPropertyAnimator? {
    // Alpha is set to 0 first, so the fade starts from transparent even when the view was already
    // partly or fully shown.
    alpha = 0f
    visibility = View.VISIBLE
    // animate() returns the view's one ViewPropertyAnimator, so a new alpha animation replaces a
    // running one. start() begins it now instead of on the next frame.
    return animate().alpha(1f).setDuration(duration).setStartDelay(startDelay).also { it.start() }
}

/** Fades the view out; with [hideOnEnd] it is GONE once transparent. The animation started. */
fun View.fadeOut(duration: Long = 300L, hideOnEnd: Boolean = false): ViewPropertyAnimator? =
    animate().alpha(0f).setDuration(duration).withEndAction { if (hideOnEnd) visibility = View.GONE }.also { it.start() }

/** Runs [action] when the animation ends (or is cancelled). */
fun android.animation.Animator.addEndAction(action: () -> Unit) {
    addListener(object : android.animation.AnimatorListenerAdapter() {
        // Android calls onAnimationEnd after a cancel as well, so action also runs for a cancelled
        // animation.
        override fun onAnimationEnd(animation: android.animation.Animator) = action()
    })
}

/** Shows the view by fading it in, as [fadeIn]. */
fun View.animateIn(duration: Long = 300L) = fadeIn(duration)

/**
 * Overloads the default-argument form for callers that pass both a duration and a delay.
 */
fun View.animateIn(duration: Long, startDelay: Long) = fadeIn(duration, startDelay)

/** The view back in its place at its full size: no translation, no scale. */
fun View.resetTranslation() {
    translationX = 0f
    translationY = 0f
    scaleX = 1f
    scaleY = 1f
}
