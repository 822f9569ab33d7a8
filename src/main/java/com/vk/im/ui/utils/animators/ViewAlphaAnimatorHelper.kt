/*
 * Shows or hides a view either with an alpha fade or instantly, optionally after a delay posted on
 * a main-looper handler. Every public request first removes all four pending delayed runnables, so
 * the latest request wins. showAnimator and hideAnimator are non-null while a fade runs and are
 * cleared by cancelAnimations or by VisibilityListener when the fade ends. isShowingOrVisible
 * combines them with the view's visibility to decide whether a request has anything to do.
 */
package com.vk.im.ui.utils.animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.UiThread

/**
 * Helper class to show or hide some view animating alpha property
 */
@UiThread
open class ViewAlphaAnimatorHelper(
    private val view: View,
    private val showInterpolator: Interpolator = LinearInterpolator(),
    private val hideInterpolator: Interpolator = LinearInterpolator(),
    private val duration: Long = 250,
    private val hiddenVisibility: Int = View.GONE
) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * These are fixed Runnable instances, so removeAllCallbacks can remove whichever one was
     * posted.
     */
    private val showInstantDelayedRunnable by lazy { Runnable { applyShow(false) } }
    private val showAnimatedDelayedRunnable by lazy { Runnable { applyShow(true) } }
    private val hideInstantDelayedRunnable by lazy { Runnable { applyHide(false) } }
    private val hideAnimatedDelayedRunnable by lazy { Runnable { applyHide(true) } }

    private var showAnimator: ViewPropertyAnimator? = null
    private var hideAnimator: ViewPropertyAnimator? = null

    /**
     * Animate show if animated is true and shows instantly otherwise
     */
    fun show(animated: Boolean, startDelay: Long = 0) {
        // When the view is already showing, only pending delayed calls are dropped. Example:
        // hideWithDelay(true, 500) followed within 500 ms by show(true) removes the queued hide
        // and leaves the view as it is.
        if (isShowingOrVisible()) {
            removeAllCallbacks()
            return
        }

        removeAllCallbacks()
        // A zero or negative delay applies at once on the calling thread.
        if (startDelay <= 0L) {
            applyShow(animated)
        } else {
            if (animated) {
                handler.postDelayed(showAnimatedDelayedRunnable, startDelay)
            } else {
                handler.postDelayed(showInstantDelayedRunnable, startDelay)
            }
        }
    }

    /**
     * Animate hide if animated is true and hides instantly otherwise
     */
    fun hideWithDelay(animated: Boolean, startDelay: Long) {
        if (!isShowingOrVisible()) {
            removeAllCallbacks()
            return
        }

        removeAllCallbacks()
        if (startDelay <= 0L) {
            applyHide(animated)
        } else {
            if (animated) {
                handler.postDelayed(hideAnimatedDelayedRunnable, startDelay)
            } else {
                handler.postDelayed(hideInstantDelayedRunnable, startDelay)
            }
        }
    }

    fun hide(animated: Boolean) {
        hideWithDelay(animated, 0)
    }

    fun isShowingOrVisible(): Boolean {
        if (isShowing()) {
            return true
        }
        // A VISIBLE view that is fading out counts as not shown, so show during a fade-out goes
        // ahead and reverses it.
        return isViewVisible(view) && !isHiding()
    }

    private fun applyShow(animated: Boolean) {
        if (animated) {
            showAnimated()
        } else {
            showInstant()
        }
    }

    private fun applyHide(animated: Boolean) {
        if (animated) {
            hideAnimated()
        } else {
            hideInstant()
        }
    }

    private fun removeAllCallbacks() {
        handler.removeCallbacks(showInstantDelayedRunnable)
        handler.removeCallbacks(showAnimatedDelayedRunnable)
        handler.removeCallbacks(hideInstantDelayedRunnable)
        handler.removeCallbacks(hideAnimatedDelayedRunnable)
    }

    private fun showAnimated() {
        cancelAnimations()
        // A fade-in started during a fade-out keeps the current alpha, e.g. 0.3, and rises from
        // there; a view that is not VISIBLE starts from 0.
        val alpha = if (view.visibility != View.VISIBLE) 0f else view.alpha
        view.alpha = alpha
        view.visibility = View.VISIBLE
        // There is no start() call because a ViewPropertyAnimator begins on its own on the next
        // frame.
        showAnimator = view
            .animate()
            .alpha(1f)
            .setInterpolator(showInterpolator)
            .setDuration(duration)
            .setListener(VisibilityListener(View.VISIBLE))
    }

    private fun showInstant() {
        cancelAnimations()
        view.visibility = View.VISIBLE
        view.alpha = 1f
    }

    private fun hideAnimated() {
        cancelAnimations()
        // The view stays VISIBLE during the fade; hiddenVisibility is applied only by the listener
        // when the fade ends.
        view.visibility = View.VISIBLE
        hideAnimator = view
            .animate()
            .alpha(0f)
            .setInterpolator(hideInterpolator)
            .setDuration(duration)
            .setListener(VisibilityListener(hiddenVisibility))
    }

    private fun hideInstant() {
        cancelAnimations()
        view.visibility = hiddenVisibility
        // This alpha of 0 does not carry over, because showAnimated resets a non-VISIBLE view to 0
        // and showInstant sets 1.
        view.alpha = 0f
    }

    private fun cancelAnimations() {
        cancelShowAnimator()
        cancelHideAnimator()
    }

    private fun cancelShowAnimator() {
        showAnimator?.cancel()
        showAnimator = null
    }

    private fun cancelHideAnimator() {
        hideAnimator?.cancel()
        hideAnimator = null
    }

    private fun isShowing(): Boolean {
        return showAnimator != null
    }

    private fun isHiding(): Boolean {
        return hideAnimator != null
    }

    private fun isViewVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    inner class VisibilityListener(private val visibility: Int) : AnimatorListenerAdapter() {
        /**
         * Animator listeners also receive onAnimationEnd when an animation is cancelled, so
         * cancelAnimations can trigger this. Each apply method therefore writes visibility after
         * cancelling, overriding the value set here.
         */
        override fun onAnimationEnd(animation: Animator) {
            hideAnimator = null
            showAnimator = null
            view.visibility = visibility
        }
    }
}
