/*
 * Slides a view down into place from one view height above and back up, by animating translationY
 * between minus measuredHeight and 0. A show is two-step: scheduleShow makes the view INVISIBLE,
 * waits for measurement through afterMeasured, then posts animateShow to the handler; showPending
 * marks that window and removeCallbacks cancels it. While a slide runs, clipChildren on up to two
 * ancestors is forced true, with the original values kept in savedClipChildren and written back by
 * showImmediately or hideImmediately. Non-null animator fields mark the running direction, and
 * each end action calls the matching immediate method.
 */
package com.vk.im.ui.utils.animators

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.annotation.UiThread
import com.vk.extensions.isVisible
import com.vk.extensions.afterMeasured

@UiThread
open class TranslateFromTopViewAnimator(
    private val view: View,
    private val showInterpolator: Interpolator = DecelerateInterpolator(),
    private val hideInterpolator: Interpolator = DecelerateInterpolator(),
    private val showDuration: Long = 250,
    private val hideDuration: Long = 250,
    private val showDelay: Long = 0,
    private val hideDelay: Long = 0
) : ViewAnimator {
    /**
     * The no-argument Handler binds to the looper of the constructing thread; only this instance
     * posts to it, which lets removeCallbacks clear everything with a null token.
     */
    private val handler = Handler()

    private var showAnimator: ViewPropertyAnimator? = null
    /**
     * True from scheduleShow until the posted animateShow runs or removeCallbacks clears it;
     * animateShow does nothing once it is false.
     */
    private var showPending: Boolean = false
    private var hideAnimator: ViewPropertyAnimator? = null

    /**
     * Original clipChildren of the direct parent (index 0) and grandparent (index 1); the array
     * size sets how many ancestors are touched.
     */
    private val savedClipChildren = booleanArrayOf(
        false,
        false
    )
    private var clipChildrenSaved = false

    override fun setShown(shown: Boolean) {
        if (shown) {
            scheduleShow()
        } else {
            showImmediately()
        }
    }

    override fun setHidden(hidden: Boolean) {
        if (hidden) {
            animateHide()
        } else {
            hideImmediately()
        }
    }

    /**
     * false while hiding; true while a show is pending or running; otherwise falls back to the
     * isVisible extension on the view.
     */
    fun isAnimating(): Boolean {
        if (isHideAnimating()) {
            return false
        }

        if (showPending) {
            return true
        }

        if (isShowAnimating()) {
            return true
        }

        return view.isVisible()
    }

    /**
     * Walks up at most parentsCount ancestors, stopping early when a parent is missing or not a
     * ViewGroup; index 0 is the direct parent.
     */
    private inline fun View.forEachParent(parentsCount: Int, action: (Int, ViewGroup) -> Unit) {
        var parent = this.parent as? ViewGroup
        var i = 0
        while (parent != null && i < parentsCount) {
            action.invoke(i, parent)

            parent = parent.parent as? ViewGroup
            i += 1
        }
    }

    private fun restoreParentClipChildren() {
        // Guarded so saved values are written back only once per save.
        if (clipChildrenSaved) {
            view.forEachParent(savedClipChildren.size) { index, parent ->
                parent.clipChildren = savedClipChildren[index]
            }
            clipChildrenSaved = false
        }
    }

    private fun saveParentClipChildren() {
        view.forEachParent(savedClipChildren.size) { index, parent ->
            savedClipChildren[index] = parent.clipChildren
        }
        clipChildrenSaved = true
    }

    private fun setParentClipChildrenTrue() {
        view.forEachParent(savedClipChildren.size) { _, parent ->
            parent.clipChildren = true
        }
    }

    private fun scheduleShow() {
        if (showPending) return
        if (isShowAnimating()) return
        if (view.isVisible()) return

        showPending = true

        // INVISIBLE, unlike GONE, still takes part in layout, so the view gets measured while not
        // being drawn.
        view.visibility = View.INVISIBLE
        view.invalidate()
        // The measured height is needed as the start offset of the animation
        view.afterMeasured {
            // Posting defers animateShow to a later message, so removeCallbacks can still drop it
            // in between.
            handler.post {
                animateShow()
            }
        }
    }

    private fun animateShow() {
        if (!showPending) {
            return
        }

        showPending = false

        saveParentClipChildren()
        // Ancestors clip so the part of the view shifted up by as much as its full height is not
        // drawn outside them.
        setParentClipChildrenTrue()

        cancelAnimators()

        val delay = if (!isHideAnimating()) showDelay else 0L
        val translationY = if (!isHideAnimating()) (-view.measuredHeight.toFloat()) else view.translationY

        view.visibility = View.VISIBLE
        view.translationY = translationY

        showAnimator = view
            .animate()
            .setStartDelay(delay)
            .setInterpolator(showInterpolator)
            .setDuration(showDuration)
            .withEndAction {
                showImmediately()
            }
            .translationY(0f)
        showAnimator?.start()
    }

    private fun showImmediately() {
        removeCallbacks()
        cancelAnimators()
        restoreParentClipChildren()

        view.visibility = View.VISIBLE
        view.translationY = 0f
    }

    private fun removeCallbacks() {
        // A null token removes every pending post on this handler, including a queued animateShow.
        handler.removeCallbacksAndMessages(null)

        showPending = false
    }

    private fun animateHide() {
        if (isHideAnimating()) return
        if (!view.isVisible()) return

        removeCallbacks()
        // While a show is running the original values are already saved, so they are kept and
        // are what restore later writes back.
        if (!clipChildrenSaved) saveParentClipChildren()
        setParentClipChildrenTrue()
        // Read before cancelAnimators nulls it. Example: height 100, a show cancelled at
        // translationY -40 makes the hide start at -40 with no hideDelay and end at -100.
        val showAnimating = isShowAnimating()
        cancelAnimators()

        val delay = if (!showAnimating) hideDelay else 0L
        val translationY = if (!showAnimating) 0f else view.translationY

        view.visibility = View.VISIBLE
        view.translationY = translationY

        hideAnimator = view
            .animate()
            .setStartDelay(delay)
            .setInterpolator(hideInterpolator)
            .setDuration(hideDuration)
            .withEndAction {
                hideImmediately()
            }
            .translationY(-view.measuredHeight.toFloat())
        hideAnimator?.start()
    }

    private fun hideImmediately() {
        removeCallbacks()
        cancelAnimators()
        // Both immediate methods restore the ancestors' clipChildren, and both end actions call
        // them, so clipping is forced only while a slide runs.
        restoreParentClipChildren()

        view.visibility = View.GONE
        view.translationY = 0f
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
