/*
 * Fades a dim view between hidden (GONE, alpha 0) and shown (VISIBLE, alpha 0.4), either at once
 * or with a property animation. Each transition first cancels any running animation, so at most
 * one of the two animators is live. The end listener clears both animators and sets the final
 * visibility.
 */
package com.vk.im.ui.q.h.c.a

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.annotation.UiThread
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

@UiThread
internal class DimAnimator(
    private val view: View
) {

    companion object {
        private val showInterpolator = LinearOutSlowInInterpolator()
        private val hideInterpolator = FastOutLinearInInterpolator()
    }

    private var showAnimator: ViewPropertyAnimator? = null
    private var hideAnimator: ViewPropertyAnimator? = null

    /**
     * Counts as shown while a show animation runs, or while the view is VISIBLE and no hide
     * animation runs, so during a hide the view stays VISIBLE but is not shown.
     */
    val isShown: Boolean
        get() = isShowAnimating || isViewVisible(view) && !isHideAnimating

    fun show(animated: Boolean) {
        // show and hide ignore calls that would not change isShown, so repeated calls do not
        // restart the fade.
        if (isShown) return
        if (animated) animateShow() else showImmediately()
    }

    fun hide(animated: Boolean) {
        if (!isShown) return
        if (animated) animateHide() else hideImmediately()
    }

    private fun showImmediately() {
        cancelAnimations()
        view.visibility = View.VISIBLE
        view.alpha = 0.4f
    }

    private fun animateShow() {
        cancelAnimations()

        view.visibility = View.VISIBLE
        view.alpha = 0f
        showAnimator = view.animate()
                .alpha(0.4f)
                .setDuration(225L)
                .setInterpolator(showInterpolator)
                .setListener(VisibilityEndListener(View.VISIBLE))
    }

    private fun hideImmediately() {
        cancelAnimations()
        view.visibility = View.GONE
        view.alpha = 0f
    }

    private fun animateHide() {
        cancelAnimations()

        // Starts from the full dim level, so a hide that interrupts a show jumps to alpha 0.4 and
        // then fades out over 150 ms.
        view.visibility = View.VISIBLE
        view.alpha = 0.4f
        hideAnimator = view.animate()
                .alpha(0f)
                .setDuration(150L)
                .setInterpolator(hideInterpolator)
                .setListener(VisibilityEndListener(View.GONE))
    }

    inner class VisibilityEndListener(private val finalVisibility: Int) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Clearing both fields at the end lets isShown fall back to the view's visibility
            // alone.
            showAnimator = null
            hideAnimator = null

            view.visibility = finalVisibility
        }
    }

    private fun isViewVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    private val isShowAnimating: Boolean
        get() = showAnimator != null

    private val isHideAnimating: Boolean
        get() = hideAnimator != null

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
}
