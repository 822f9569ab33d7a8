/*
 * Runs the open and close transitions of a full-screen video dialog shown over a feed. On show,
 * after the first layout pass, onShow starts a MatrixPositionAnimator for each video surface that
 * has content size, plus one alpha animator that raises the background, video views, volume and
 * feed views together. Every close request goes through hideView and then animateHide, which picks
 * a fade, a vertical slide or a horizontal slide. Each of these ends by posting the callback and
 * calling dismissDialog. Running animators are handed to the base class through setEntryAnimator,
 * setExitAnimator, setCornerAnimator and setAnimator, and are cleared when they finish.
 */
package com.vk.libvideo.dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewTreeObserver
import com.vk.extensions.isVisible
import com.vk.extensions.makeGone
import com.vk.extensions.makeInvisible
import com.vk.extensions.show
import com.vk.libvideo.ui.layout.AbstractSwipeLayout
import com.vk.media.player.video.MatrixPositionAnimator
import com.vk.media.player.video.VideoResizer

abstract class AnimationFeedDialog(
    activity: Activity,
    callback: AnimationDialogCallback,
    themeResId: Int
) : BaseAnimationDialog(activity, callback, themeResId) {

    /**
     * Set once a close starts and never reset, so canDismiss stays false for the rest of the
     * dialog's life.
     */
    private var closing = false

    /**
     * Held at alpha 0 during both transitions and faded back in over 150 ms only after the show
     * animation ends.
     */
    protected abstract val previewViews: List<View>
    /**
     * Faded together with the transition, but only within its last quarter.
     */
    protected abstract val feedViews: List<View>

    protected val isClosing: Boolean
        get() = closing

    init {
        // Kept invisible until onShow shows it, so nothing is drawn before the enter animation
        // sets its starting alphas.
        swipeLayout.makeInvisible()
        // The window can be null, so the flags are skipped then; they let the content lay out
        // behind the status and navigation bars.
        window?.let { dialogWindow ->
            dialogWindow.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    protected open fun onShowAnimationEnd() {
        callback.onDialogShown()
    }

    open fun canDismiss(): Boolean = !closing && !isAnimating

    /**
     * The callback is posted to the swipe layout's queue, so it runs after dismissDialog has
     * returned.
     */
    protected open fun postDismissCallback() {
        swipeLayout.post {
            callback.onShowStarted()
        }
    }

    open fun supportsAnimation(): Boolean = true

    /**
     * Goes through hideView, so allowScale becomes the isSwipeDown flag that selects the
     * horizontal slide.
     */
    open fun hide(targetView: View?, allowScale: Boolean) {
        hideView(targetView, allowScale)
    }

    protected open fun animateHide(targetView: View?, isSwipeDown: Boolean, useOnlyAlpha: Boolean) {
        // A request made while an animation runs is dropped, but hideView has already set closing.
        if (isAnimating) return

        // While the secondary surface is visible, the primary texture view is shown as well for
        // the exit.
        val secondaryView = secondaryMatrixProvider?.textureView
        if (secondaryView != null && secondaryView.isVisible()) {
            primaryMatrixProvider?.textureView?.show()
        }

        setViewsAlpha(previewViews, 0f)
        animateClose(isSwipeDown)

        // A swipe slides out sideways and a refused hide slides up at once; otherwise the choice
        // waits for the next pre-draw, when shouldFadeOut and isScrolledToBottom see current
        // layout.
        if (isSwipeDown) {
            runSlideOutHorizontally()
        } else if (!callback.isHideAllowed()) {
            runSlideOutVertically(targetView)
        } else {
            val contentView = createContentView()
            contentView.clearAnimation()
            contentView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed first so the choice runs once; returning true lets the frame draw.
                    contentView.viewTreeObserver.removeOnPreDrawListener(this)
                    if (shouldFadeOut()) {
                        runFadeOut()
                    } else if (isScrolledToBottom() || useOnlyAlpha) {
                        runSlideOutVertically(targetView)
                    } else {
                        runSlideOutHorizontally()
                    }
                    return true
                }
            })
        }
    }

    /**
     * In this base version every close ends in the non-swipe branch with no target view.
     */
    open fun dismissAnimated(isSwipeDown: Boolean) {
        hideView(null, false)
    }

    /**
     * Plain dismiss takes the animated path; dismissDialog is the real dismissal used once an exit
     * finishes.
     */
    override fun dismiss() {
        dismissAnimated(false)
    }

    // The swipe layout's navigation: a close by swipe or tap is the animated dismiss.
    override fun getShowCancelable(): Boolean = canDismiss()

    override fun getCancelInteractive(): Boolean = true

    /**
     * The swipe flag of a click or cancel is passed on as isSwipeDown.
     */
    override fun onClick(view: View, isSwipe: Boolean) = dismissAnimated(isSwipe)

    override fun dismiss(cancelable: Boolean) = dismissAnimated(cancelable)

    override fun dismissWithoutAnimation() {
        // Setting closing first makes canDismiss false while the dialog tears down without
        // animating.
        closing = true
        cancelAnimations()
        postDismissCallback()
        dismissDialog()
    }

    override fun onShow(di: DialogInterface) {
        swipeLayout.show()
        cancelAnimations()
        callback.onDragStarted()
        val secondary = secondaryMatrixProvider
        val primary = primaryMatrixProvider

        // Captured once, so the end action below hides the primary texture only if it was shown
        // here.
        val needsClipping = secondary?.textureView?.isVisible() == true
        if (needsClipping) {
            primaryMatrixProvider?.textureView?.show()
        }

        setViewsAlpha(previewViews, 0f)

        // Sizes and rects are read in the first pre-draw, after layout, and the listener removes
        // itself so this runs only once.
        swipeLayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                swipeLayout.viewTreeObserver.removeOnPreDrawListener(this)

                secondary?.let { sec ->
                    if (sec.getContentWidth() != 0 && sec.getContentHeight() != 0) {
                        VideoResizer.fillViewRect(visibleRect, sec.view)
                        val from = callback.getFullscreenRect()
                        val to = callback.getThumbnailRect()
                        val scaleFrom = callback.contentScaleType
                        val cornerRadius = callback.getDragAlpha().toInt()
                        val cornerAnimator = MatrixPositionAnimator(from, to, scaleFrom, cornerRadius, visibleRect, sec.contentScaleType, 0, false, sec)
                        // A duration of 0 when not interactive jumps straight to the end values,
                        // but the end listeners still run.
                        cornerAnimator.duration = if (isInteractive()) 300 else 0
                        cornerAnimator.setInterpolator(BaseAnimationDialog.DEFAULT_INTERPOLATOR)
                        cornerAnimator.start()
                        setExitAnimator(cornerAnimator)
                    }
                }

                // The primary surface uses initialRect and is stored as the entry animator; the
                // secondary uses visibleRect and is stored as the exit animator.
                primary?.let { prim ->
                    if (prim.getContentWidth() != 0 && prim.getContentHeight() != 0) {
                        VideoResizer.fillViewRect(initialRect, prim.view)
                        val from = callback.getFullscreenRect()
                        val to = callback.getThumbnailRect()
                        val scaleFrom = callback.contentScaleType
                        val cornerRadius = callback.getDragAlpha().toInt()
                        val cornerAnimator = MatrixPositionAnimator(from, to, scaleFrom, cornerRadius, initialRect, prim.contentScaleType, 0, false, prim)
                        cornerAnimator.duration = if (isInteractive()) 300 else 0
                        cornerAnimator.setInterpolator(BaseAnimationDialog.DEFAULT_INTERPOLATOR)
                        cornerAnimator.start()
                        setEntryAnimator(cornerAnimator)
                    }
                }

                // Zeroed inside the pre-draw so the first drawn frame already starts transparent.
                val viewsToAnimate = feedViews
                setViewsAlpha(viewsToAnimate, 0f)
                swipeLayout.backgroundAlpha = 0
                swipeLayout.videoViewsAlpha = 0f

                val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
                alphaAnimator.duration = if (isInteractive()) 300 else 0
                alphaAnimator.setInterpolator(BaseAnimationDialog.DEFAULT_INTERPOLATOR)
                alphaAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val alphaFraction = alphaAnimator.animatedValue as Float
                        // Feed views only appear during the last quarter of the animation
                        setViewsAlpha(viewsToAnimate, Math.max(alphaFraction - 0.75f, 0f) * 4f)
                        // For example, at fraction 0.5 the background alpha is 127 and volume is
                        // half, while feed views are still at 0.
                        swipeLayout.backgroundAlpha = (255 * alphaFraction).toInt()
                        swipeLayout.videoViewsAlpha = alphaFraction
                        swipeLayout.volume = alphaFraction
                    }
                })
                alphaAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // All stored animators are cleared before the preview views fade back in.
                        setExitAnimator(null)
                        setEntryAnimator(null)
                        setCornerAnimator(null)
                        swipeLayout.backgroundAlpha = 255
                        swipeLayout.volume = 1f
                        onShowAnimationEnd()
                        for (view in previewViews) {
                            view.animate().alpha(1f).setDuration(150).withEndAction {
                                if (needsClipping) {
                                    primaryMatrixProvider?.textureView?.makeGone()
                                }
                            }.start()
                        }
                    }
                })
                alphaAnimator.start()
                setCornerAnimator(alphaAnimator)
                return true
            }
        })
    }

    private fun setViewsAlpha(views: List<View>, alpha: Float) {
        for (view in views) {
            view.alpha = alpha
        }
    }

    private fun hideView(targetView: View?, isSwipeDown: Boolean) {
        closing = true
        val exitAnim = getExitAnimator()
        // An exit animator stored by onShow still running makes the close a no-op, though closing
        // stays set.
        if (exitAnim != null && exitAnim.isRunning) return
        animateHide(targetView, isSwipeDown, false)
    }

    protected fun dismissDialog() {
        super.dismiss()
    }

    protected abstract fun shouldFadeOut(): Boolean

    protected abstract fun isScrolledToBottom(): Boolean

    protected abstract fun animateClose(byDrag: Boolean)

    private fun runFadeOut() {
        val secondary = secondaryMatrixProvider
        val primary = primaryMatrixProvider

        callback.onHideStarted()

        // Same matrix setup as onShow except for the final true argument and a fixed 300 ms
        // duration.
        if (secondary != null && secondary.getContentWidth() != 0 && secondary.getContentHeight() != 0) {
            VideoResizer.fillViewRect(visibleRect, secondary.view)
            val from = callback.getFullscreenRect()
            val to = callback.getThumbnailRect()
            val scaleFrom = callback.contentScaleType
            val cornerRadius = callback.getDragAlpha().toInt()
            val cornerAnimator = MatrixPositionAnimator(from, to, scaleFrom, cornerRadius, visibleRect, secondary.contentScaleType, 0, true, secondary)
            cornerAnimator.duration = 300
            cornerAnimator.setInterpolator(BaseAnimationDialog.DEFAULT_INTERPOLATOR)
            cornerAnimator.start()
            setExitAnimator(cornerAnimator)
        }

        if (primary != null && primary.getContentWidth() != 0 && primary.getContentHeight() != 0) {
            VideoResizer.fillViewRect(initialRect, primary.view)
            val from = callback.getFullscreenRect()
            val to = callback.getThumbnailRect()
            val scaleFrom = callback.contentScaleType
            val cornerRadius = callback.getDragAlpha().toInt()
            val cornerAnimator = MatrixPositionAnimator(from, to, scaleFrom, cornerRadius, initialRect, primary.contentScaleType, 0, true, primary)
            cornerAnimator.duration = 300
            cornerAnimator.setInterpolator(BaseAnimationDialog.DEFAULT_INTERPOLATOR)
            cornerAnimator.start()
            setEntryAnimator(cornerAnimator)
        }

        val viewsToAnimate = feedViews
        val backgroundAlpha = swipeLayout.backgroundAlpha
        // With no feed views the start alpha is 0, so video views stay hidden through the fade.
        val viewStartAlpha = if (viewsToAnimate.isEmpty()) 0f else viewsToAnimate[0].alpha
        // Current values are captured so the fade scales down from wherever the layout already is,
        // for example after a partial drag.
        val volumeScale = swipeLayout.volume

        val alphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        alphaAnimator.duration = if (isInteractive()) 300 else 0
        alphaAnimator.setInterpolator(BaseAnimationDialog.DEFAULT_INTERPOLATOR)
        alphaAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val fraction = alphaAnimator.animatedValue as Float
                // Fraction runs from 1 to 0, so with start alpha 1 the views reach 0 in the first
                // quarter: fraction 0.9 gives 0.6, and 0.75 gives 0.
                val alpha = viewStartAlpha * Math.max(fraction - 0.75f, 0f) * 4f
                setViewsAlpha(viewsToAnimate, alpha)
                swipeLayout.videoViewsAlpha = alpha
                swipeLayout.backgroundAlpha = (backgroundAlpha * fraction).toInt()
                swipeLayout.volume = volumeScale * fraction
            }
        })
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The callback and dismissal come first; the stored animators are cleared
                // afterwards.
                postDismissCallback()
                dismissDialog()
                setExitAnimator(null)
                setEntryAnimator(null)
                setCornerAnimator(null)
            }
        })
        alphaAnimator.start()
        setCornerAnimator(alphaAnimator)
    }

    private fun runSlideOutHorizontally() {
        callback.onHideStarted()

        val set = AnimatorSet()
        // Moves the layout right by its right-edge coordinate while the MEDIA_BACK property falls
        // from the current volume to 0.
        set.playTogether(
            ObjectAnimator.ofFloat(swipeLayout, View.TRANSLATION_X, swipeLayout.right.toFloat()),
            ObjectAnimator.ofFloat(swipeLayout, AbstractSwipeLayout.MEDIA_BACK, swipeLayout.volume, 0f)
        )
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setAnimator(null)
                postDismissCallback()
                dismissDialog()
            }
        })
        // Fixed at 300 ms, unlike the fade, which honours isInteractive.
        set.duration = 300
        set.start()
        setAnimator(set)
    }

    private fun runSlideOutVertically(targetView: View?) {
        // With a target, the shift is -height + |top|; for height 400 and top -100 that gives
        // -300. With no target the layout rises by its bottom coordinate.
        val translationY = targetView?.let {
            -it.height + Math.abs(it.top)
        } ?: -swipeLayout.bottom

        callback.onHideStarted()

        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(swipeLayout, View.TRANSLATION_Y, translationY.toFloat()),
            ObjectAnimator.ofFloat(swipeLayout, AbstractSwipeLayout.MEDIA_BACK, swipeLayout.volume, 0f)
        )
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setAnimator(null)
                postDismissCallback()
                dismissDialog()
            }
        })
        set.duration = 300
        set.start()
        setAnimator(set)
    }
}
