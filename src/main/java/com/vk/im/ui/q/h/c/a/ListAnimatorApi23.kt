/*
 * Shows and hides a view instantly or animated. The animated show fades in from 0.4 and slides
 * down 16dp over 225 ms while its clip grows from the top edge; the hide fades out and slides up
 * 16dp over 150 ms. Both public calls check isVisible first, and all work starts with
 * cancelAnimators, so a new request replaces any running or pending one. Views not yet measured
 * are set INVISIBLE and animated 50 ms later. EndVisibilityListener clears both fields and sets
 * the final visibility.
 */
package com.vk.im.ui.q.h.c.a

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.UiThread
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.vk.core.util.Screen

/**
 * Аниматор появления и скрытия view; появление раскрывает view через clipBounds.
 */
@UiThread
class ListAnimatorApi23(
    private val view: View
) : ListAnimator {
    /**
     * Non-null from the start of an animated show or hide until EndVisibilityListener runs; a
     * delayed start still waiting on the handler leaves them null.
     */
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null
    /**
     * Bound to the main looper, so posted starts run on the UI thread; it belongs to this animator
     * alone, so clearing it touches no other posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * True while a show animation runs, or while the view is VISIBLE and no hide animation runs,
     * so show() and hide() treat a running animation as the state it is heading to.
     */
    override val isVisible: Boolean
        get() = !(!isShowAnimating && (!isViewVisible(view) || isHideAnimating))

    /**
     * Clears both animators and any pending delayed start, so only the latest show or hide request
     * can ever run.
     */
    private fun cancelAnimators() {
        showAnimator?.cancel()
        showAnimator = null
        hideAnimator?.cancel()
        hideAnimator = null
        handler.removeCallbacksAndMessages(null)
    }

    // Прячет view до следующего прохода layout и откладывает анимацию.
    private fun hideAndPostDelayed(runnable: Runnable) {
        view.visibility = View.INVISIBLE
        handler.postDelayed(runnable, 50)
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private fun isViewVisible(target: View): Boolean {
        return target.visibility == View.VISIBLE
    }

    private fun hideAnimated() {
        cancelAnimators()
        // Without measured bounds the clip rectangle would be empty; the view is hidden first and
        // the animation starts 50 ms later, after a layout pass.
        if (isLaidOut) {
            animateHide()
        } else {
            hideAndPostDelayed(
                Runnable { animateHide() }
            )
        }
    }

    private fun animateHide() {
        // Resets everything a cut-short show may have left behind, so the hide always starts from
        // a fully shown view.
        view.clipBounds = null
        view.alpha = 1f
        view.translationY = 0f
        view.visibility = View.VISIBLE

        val alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f)
        // Over 150 ms alpha goes from 1 to 0 and the view rises 16dp; at fraction 0.5 it is half
        // transparent and 8dp up.
        val translateAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, HIDE_OFFSET)

        hideAnimator = AnimatorSet().apply {
            // Leaves the view GONE at the end. The listener also clears both animator fields,
            // which is what makes isVisible false.
            addListener(EndVisibilityListener(View.GONE))

            duration = HIDE_DURATION
            interpolator = HIDE_INTERPOLATOR
            playTogether(alphaAnimator, translateAnimator)
            start()
        }
    }

    private fun showAnimated() {
        cancelAnimators()
        if (isLaidOut) {
            animateShow()
        } else {
            hideAndPostDelayed(
                Runnable { animateShow() }
            )
        }
    }

    private fun animateShow() {
        // Zero height with full width: the view is revealed from its top edge down to
        // measuredHeight.
        val startClipBounds = Rect(0, 0, view.measuredWidth, 0)
        // For a view measured 1080 by 300 the clip grows from (0,0,1080,0) to (0,0,1080,300); only
        // the bottom edge moves, reaching 150 at animated fraction 0.5.
        val endClipBounds = Rect(0, 0, view.measuredWidth, view.measuredHeight)

        // The start values are applied before the view turns VISIBLE, so its first drawn frame is
        // already clipped to zero height and faded.
        view.clipBounds = startClipBounds
        view.alpha = VIEW_INITIAL_OPACITY
        view.translationY = SHOW_TRANSLATION_Y
        view.visibility = View.VISIBLE

        // Animated by property name, so this relies on View having setClipBounds(Rect);
        // RectEvaluator interpolates every edge.
        val rectAnimator = ObjectAnimator.ofObject(
            view,
            "clipBounds",
            RectEvaluator(),
            startClipBounds,
            endClipBounds
        )
        val alphaAnimator = ObjectAnimator.ofFloat(
            view,
            View.ALPHA,
            VIEW_INITIAL_OPACITY,
            1f
        )
        // Slides from 16dp above to rest while alpha goes from 0.4 to 1, both in step with the
        // clip.
        val translateAnimator = ObjectAnimator.ofFloat(
            view,
            View.TRANSLATION_Y,
            SHOW_TRANSLATION_Y,
            0f
        )
        showAnimator = AnimatorSet().apply {
            // Because cancel() also ends an AnimatorSet, this listener runs on cancel too and
            // clears both fields.
            addListener(EndVisibilityListener(View.VISIBLE))

            duration = SHOW_DURATION
            interpolator = SHOW_INTERPOLATOR

            playTogether(rectAnimator, alphaAnimator, translateAnimator)
            start()
        }
    }

    private fun hideImmediately() {
        cancelAnimators()
        // Written after cancelAnimators, because cancelling a running show fires its end listener,
        // which sets VISIBLE.
        view.visibility = View.GONE
    }

    /**
     * A pending layout request or a zero measured height means the measured size cannot be used
     * for the clip bounds yet.
     */
    private val isLaidOut: Boolean
        get() = !view.isLayoutRequested && view.measuredHeight > 0

    private val isHideAnimating: Boolean
        get() = hideAnimator != null

    private val isShowAnimating: Boolean
        get() = showAnimator != null

    private fun showImmediately() {
        cancelAnimators()
        // Set after cancelAnimators, since cancelling a running hide fires its end listener, which
        // sets GONE.
        view.visibility = View.VISIBLE
        // Undoes every start value that animateShow sets, so an interrupted show leaves no clipped
        // or faded view.
        view.clipBounds = null
        view.alpha = 1f
        view.translationY = 0f
    }

    override fun hide(animated: Boolean) {
        // Repeated calls in the same direction do nothing, so a running animation is not
        // restarted.
        if (!isVisible) {
            // A hide already running is left alone; any other hidden state is forced to GONE,
            // which also drops a delayed show or hide still waiting on the handler. For example, a
            // second hide while the first waits for layout finishes instantly.
            if (!isHideAnimating) {
                hideImmediately()
            }
            return
        }

        if (animated) {
            hideAnimated()
        } else {
            hideImmediately()
        }
    }

    override fun show(animated: Boolean) {
        // Also true during a running show, so a repeated show does not restart it; during a
        // running hide it is false, so show cancels the hide and reveals the view again.
        if (isVisible) {
            return
        }

        if (animated) {
            showAnimated()
        } else {
            showImmediately()
        }
    }

    /**
     * Clears both fields, not just its own, so once any animation ends isVisible depends only on
     * the view's visibility.
     */
    private inner class EndVisibilityListener(private val visibility: Int) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
            showAnimator = null
            hideAnimator = null
            view.visibility = visibility
        }
    }

    companion object {
        private const val SHOW_DURATION = 225L
        private const val VIEW_INITIAL_OPACITY = 0.4f
        /**
         * 16 dp above the resting place; the view slides down into position while fading in from
         * 0.4.
         */
        private val SHOW_TRANSLATION_Y = -Screen.dp(16).toFloat()
        private val SHOW_INTERPOLATOR = LinearOutSlowInInterpolator()
        private const val HIDE_DURATION = 150L
        /**
         * The hide ends 16dp above the resting place, the same offset the show starts from.
         */
        private val HIDE_OFFSET = -Screen.dp(16).toFloat()
        private val HIDE_INTERPOLATOR = FastOutLinearInInterpolator()
    }
}
