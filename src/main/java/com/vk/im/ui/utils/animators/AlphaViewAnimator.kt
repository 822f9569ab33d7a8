/*
 * Fades one view in and out by animating its alpha through the view's ViewPropertyAnimator, ending
 * either VISIBLE at alpha 1 or GONE with alpha reset to 1. The two nullable animator fields are
 * the whole state: a non-null field means that direction is running, and cancelAnimators clears
 * both before any new fade or instant change. Each fade's end action calls the matching immediate
 * method, which sets the final visibility and clears the fields.
 */
package com.vk.im.ui.utils.animators

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.annotation.UiThread
import com.vk.extensions.isVisible

@UiThread
open class AlphaViewAnimator(
    private val view: View,
    private val showInterpolator: Interpolator = DecelerateInterpolator(),
    private val hideInterpolator: Interpolator = DecelerateInterpolator(),
    private val showDuration: Long = 250,
    private val hideDuration: Long = 250,
    private val showDelay: Long = 0,
    private val hideDelay: Long = 0
) : ViewAnimator {
    private var showAnimator: ViewPropertyAnimator? = null
    private var hideAnimator: ViewPropertyAnimator? = null

    /**
     * true starts a fade-in; false skips animation and jumps straight to the visible end state.
     */
    override fun setShown(shown: Boolean) {
        if (shown) {
            animateShow()
        } else {
            showImmediately()
        }
    }

    /**
     * true starts a fade-out; false cancels any fade and makes the view GONE at once.
     */
    override fun setHidden(hidden: Boolean) {
        if (hidden) {
            animateHide()
        } else {
            hideImmediately()
        }
    }

    private fun animateShow() {
        if (isShowAnimating()) return
        if (view.isVisible()) return

        cancelAnimators()

        val delay = if (!isHideAnimating()) showDelay else 0L
        val alpha = if (!isHideAnimating()) 0f else view.alpha

        view.visibility = View.VISIBLE
        view.alpha = alpha

        showAnimator = view
            .animate()
            .setStartDelay(delay)
            .setInterpolator(showInterpolator)
            .setDuration(showDuration)
            .withEndAction {
                // withEndAction runs only when the fade finishes, not when it is cancelled, so an
                // interrupted fade never overwrites the state set after it.
                showImmediately()
            }
            .alpha(1f)
        showAnimator?.start()
    }

    private fun showImmediately() {
        cancelAnimators()

        view.visibility = View.VISIBLE
        view.alpha = 1f
    }

    private fun animateHide() {
        if (isHideAnimating()) return
        if (!view.isVisible()) return

        // Read before cancelAnimators, which nulls both fields. Example: a fade-in cancelled at
        // alpha 0.6 makes the fade-out start at 0.6 with no hideDelay instead of jumping to 1.
        val showAnimating = isShowAnimating()
        cancelAnimators()

        val delay = if (!showAnimating) hideDelay else 0L
        val alpha = if (!showAnimating) 1f else view.alpha

        view.visibility = View.VISIBLE
        view.alpha = alpha

        hideAnimator = view
            .animate()
            .setStartDelay(delay)
            .setInterpolator(hideInterpolator)
            .setDuration(hideDuration)
            .withEndAction {
                hideImmediately()
            }
            .alpha(0f)
        hideAnimator?.start()
    }

    private fun hideImmediately() {
        cancelAnimators()

        view.visibility = View.GONE
        // Alpha goes back to 1 so the 0 left by the fade-out is not kept on the GONE view.
        view.alpha = 1f
    }

    private fun cancelAnimators() {
        showAnimator?.cancel()
        showAnimator = null

        hideAnimator?.cancel()
        hideAnimator = null
    }

    private fun isShowAnimating() = showAnimator != null
    private fun isHideAnimating() = hideAnimator != null
}
