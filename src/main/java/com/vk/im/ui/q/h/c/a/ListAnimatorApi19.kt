/*
 * Shows and hides a view either instantly or animated: a 225 ms fade-in that slides down, or a 150
 * ms fade-out that slides up. show and hide check isVisible first, and every change begins with
 * cancelAnimators, so only the latest request takes effect. A view not yet measured is made
 * INVISIBLE, and its animation is posted 50 ms later on the main-thread handler.
 * VisibilityEndListener clears both animator fields and writes the final visibility, which
 * isVisible then reads.
 */
package com.vk.im.ui.q.h.c.a

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.UiThread
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.vk.core.util.Screen

@UiThread
internal class ListAnimatorApi19(
    private val view: View
) : ListAnimator {

    companion object {
        private val showOffset = -Screen.dp(16).toFloat()
        private val showInterpolator = LinearOutSlowInInterpolator()
        /**
         * The hide moves the view up by the same 16dp while it fades out.
         */
        private val hideOffset = -Screen.dp(16).toFloat()
        private val hideInterpolator = FastOutLinearInInterpolator()
    }

    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null
    /**
     * A handler of its own, so removeCallbacksAndMessages(null) in cancelAnimators drops only this
     * animator's delayed fades.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Visible while a show animation runs, or while the view is VISIBLE and no hide animation is
     * running.
     */
    override val isVisible: Boolean
        get() = isShowAnimating || isViewVisible(view) && !isHideAnimating

    /**
     * While a hide runs the view is still VISIBLE but hideAnimator is set, so isVisible reads
     * false, and show cancels the hide and shows the view.
     */
    override fun show(animated: Boolean) {
        // Shows the list; the call is a no-op if it is already visible or appearing.
        if (isVisible) return
        if (animated) animateShow() else showImmediately()
    }

    override fun hide(animated: Boolean) {
        // Already hidden or hiding: a running hide is left to finish; otherwise the view is forced
        // GONE, so a view left INVISIBLE by hideThenPost ends up GONE.
        if (!isVisible) {
            if (!isHideAnimating) hideImmediately()
            return
        }
        if (animated) animateHide() else hideImmediately()
    }

    private fun showImmediately() {
        cancelAnimators()
        // Set after cancelAnimators, because cancelling a running hide fires its end listener,
        // which sets GONE.
        view.visibility = View.VISIBLE
        view.clipBounds = null
        view.alpha = 1f
        view.translationY = 0f
    }

    private fun animateShow() {
        cancelAnimators()

        // Animating before layout would run with a zero height, so an unmeasured view is hidden
        // first and animated after a delay.
        if (isLaidOut) {
            fadeIn()
        } else {
            // Until the delayed fadeIn runs, showAnimator is null and the view is INVISIBLE, so
            // isVisible reads false and a second show call would reschedule.
            hideThenPost(Runnable { fadeIn() })
        }
    }

    private fun fadeIn() {
        view.alpha = 0.4f
        // The list starts 16dp above its place at 40% opacity and slides down to rest.
        view.translationY = showOffset
        view.visibility = View.VISIBLE
        // Both run together over 225 ms; at animated fraction 0.5 alpha is 0.7 and the view sits
        // 8dp above its place.
        val alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.4f, 1f)
        val translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, showOffset, 0f)
        showAnimator = AnimatorSet().apply {
            addListener(VisibilityEndListener(View.VISIBLE))
            duration = 225L
            interpolator = showInterpolator
            playTogether(alphaAnimator, translationAnimator)
            start()
        }
    }

    private fun hideImmediately() {
        cancelAnimators()
        // GONE is written after cancelAnimators, since cancelling a running show fires its end
        // listener, which sets VISIBLE.
        view.visibility = View.GONE
    }

    private fun animateHide() {
        cancelAnimators()

        if (isLaidOut) {
            fadeOut()
        } else {
            hideThenPost(Runnable { fadeOut() })
        }
    }

    /**
     * Resets clip, alpha and translation so the fade-out starts from the fully shown pose even
     * after an immediate show.
     */
    private fun fadeOut() {
        view.clipBounds = null
        view.alpha = 1f
        view.translationY = 0f
        view.visibility = View.VISIBLE
        // Over 150 ms alpha goes from 1 to 0 and the view rises 16dp.
        val alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
        val translationAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, hideOffset)
        hideAnimator = AnimatorSet().apply {
            addListener(VisibilityEndListener(View.GONE))
            duration = 150L
            interpolator = hideInterpolator
            playTogether(alphaAnimator, translationAnimator)
            start()
        }
    }

    // Keeps the view invisible while it gets laid out, then runs the animation
    private fun hideThenPost(action: Runnable) {
        view.visibility = View.INVISIBLE
        // The 50 ms delay gives the pending layout pass time to finish before the animation runs.
        handler.postDelayed(action, 50L)
    }

    private fun isViewVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    /**
     * Non-null from fadeIn until the end listener runs; a show still waiting on the delayed post
     * does not count.
     */
    private val isShowAnimating: Boolean
        get() = showAnimator != null

    private val isHideAnimating: Boolean
        get() = hideAnimator != null

    /**
     * The view counts as laid out only when no layout is pending and it has a positive measured
     * height.
     */
    private val isLaidOut: Boolean
        get() = !view.isLayoutRequested && view.measuredHeight > 0

    private fun cancelAnimators() {
        showAnimator?.cancel()
        showAnimator = null

        hideAnimator?.cancel()
        hideAnimator = null

        // Drops any pending delayed fade, so a hide issued before a delayed show runs cancels that
        // show.
        handler.removeCallbacksAndMessages(null)
    }

    inner class VisibilityEndListener(
        private val finalVisibility: Int
    ) : AnimatorListenerAdapter() {

        /**
         * Clears both fields, not only its own, so after any end isVisible depends on the view's
         * visibility alone.
         */
        override fun onAnimationEnd(animation: Animator) {
            showAnimator = null
            hideAnimator = null

            view.visibility = finalVisibility
        }
    }
}
