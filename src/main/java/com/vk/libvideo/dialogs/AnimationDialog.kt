/*
 * Runs the open and close animations of a video dialog, animating the matrices of a secondary and
 * a primary MatrixProvider view using the callback's fullscreen and thumbnail rects. onShow starts
 * the open path, where a one-shot pre-draw listener starts the matrix animators and fades the
 * swipe layout's background and volume in, then fades in animatedViews and reattaches the primary
 * view if it was detached. Dismissal picks one of three paths by state: immediate in landscape, a
 * matrix close when the callback allows hiding, or a plain fade otherwise. Each path calls
 * onDismissFinished before the base class dismiss, and the animator slots are filled while
 * animations run and cleared when they end.
 */
package com.vk.libvideo.dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.annotation.CallSuper

import com.vk.core.extensions.hasParent
import com.vk.core.util.ThreadUtils
import com.vk.extensions.attach
import com.vk.extensions.detach
import com.vk.libvideo.ui.layout.AbstractSwipeLayout
import com.vk.media.player.video.MatrixPositionAnimator
import com.vk.media.player.video.MatrixProvider
import com.vk.media.player.video.VideoResizer

import kotlin.math.max
import kotlin.math.min

/**
 * The animated flag only feeds isAnimated and landscape detection; activity, callback and theme go
 * straight to the base class.
 */
abstract class AnimationDialog constructor(activity: Activity, callback: AnimationDialogCallback, private val animated: Boolean, theme: Int) : BaseAnimationDialog(activity, callback, theme) {
    protected abstract val animatedViews: List<View>
    /**
     * Set by every dismiss path and never cleared here, so once dismissal begins getShowCancelable
     * stays false.
     */
    private var dismissRequested: Boolean = false
    /**
     * True only when animated is set and the orientation is anything but portrait; in that state
     * dismissal skips all animations.
     */
    private var landscapeMode: Boolean = false

    fun isAnimated(): Boolean {
        return animated
    }

    init {
        // Reads the orientation once at construction; later changes count only if
        // applyConfiguration is called again.
        applyConfiguration(getContext().getResources().getConfiguration())
    }

    /**
     * Called once from startShowAnimation's pre-draw step after its animators start;
     * startHideAnimation calls callback.onHideStarted directly instead.
     */
    open fun onAnimationStart() {
        callback.onHideStarted()
    }

    /**
     * Runs on every dismiss path before dismissDirectly; the callback is posted to the swipe
     * layout, so onShowStarted runs in a later message rather than inside this call.
     */
    @CallSuper
    open fun onDismissFinished() {
        (swipeLayout as FrameLayout).post(Runnable {
            callback.onShowStarted()
        })
    }

    /**
     * Called by ShowEndListener once the layout is at full alpha and volume, before the
     * animatedViews fade in.
     */
    @CallSuper
    open fun notifyDialogShown() {
        callback.onDialogShown()
    }

    /**
     * The dialog is cancelable only while idle: not after a dismiss request, not during an
     * animation and not in landscape mode.
     */
    override fun getShowCancelable(): Boolean {
        return !dismissRequested && !isAnimating && !landscapeMode
    }

    override fun getCancelInteractive(): Boolean {
        return true
    }

    /**
     * Closes the dialog by running the matrix animators with true where the open path passes false
     * and fading the background to zero; dismiss reaches it when the callback allows hiding and
     * the request is not cancelable.
     */
    private fun startShowAnimation() {
        // A second call while an animation runs is ignored, so repeated taps cannot stack close
        // animations.
        if (isAnimating) return
        cancelAnimations()

        val view = createContentView()
        val contentMatrixProvider: MatrixProvider? = secondaryMatrixProvider
        val initialMatrixProvider: MatrixProvider? = primaryMatrixProvider

        // While the secondary video view has a parent, the primary one is detached
        val needToDetachSurfaceView = secondaryMatrixProvider?.view?.hasParent() ?: false

        if (needToDetachSurfaceView) {
            primaryMatrixProvider?.view?.detach()
        }

        // Extra views start invisible, so only the video and background are seen during the
        // transition.
        for (v in animatedViews) {
            v.alpha = 0f
        }
        view.clearAnimation()

        // Work waits for the next pre-draw so the content view is laid out and rects can be
        // measured; the listener removes itself to run once, and returning true lets that frame
        // draw.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                // Starting values are captured just before drawing, so a close begun mid-swipe
                // continues from the current fade instead of jumping to full.
                val initialAlpha = swipeLayout.backgroundAlpha
                val initialVolume = swipeLayout.volume
                val initialVideoAlpha = swipeLayout.videoViewsAlpha
                // A provider whose content width or height is still zero gets no matrix animator
                // and its slot is left unchanged.
                if (contentMatrixProvider != null && contentMatrixProvider.getContentWidth() != 0 && contentMatrixProvider.getContentHeight() != 0) {
                    VideoResizer.fillViewRect(visibleRect, contentMatrixProvider.view)
                    val animator = MatrixPositionAnimator(
                        callback.getFullscreenRect(),
                        callback.getThumbnailRect(),
                        callback.contentScaleType,
                        callback.getDragAlpha().toInt(),
                        visibleRect,
                        contentMatrixProvider.contentScaleType,
                        0,
                        true,
                        contentMatrixProvider
                    )
                    // The matrix animation always lasts 300 ms here, while the background animator
                    // below drops to 0 ms when not interactive.
                    animator.setDuration(300L)
                    animator.setInterpolator(DEFAULT_INTERPOLATOR)
                    animator.start()
                    setExitAnimator(animator)
                }
                if (initialMatrixProvider != null && initialMatrixProvider.getContentWidth() != 0 && initialMatrixProvider.getContentHeight() != 0) {
                    VideoResizer.fillViewRect(
                        initialRect,
                        initialMatrixProvider.view
                    )
                    val animator = MatrixPositionAnimator(
                        callback.getFullscreenRect(),
                        callback.getThumbnailRect(),
                        callback.contentScaleType,
                        callback.getDragAlpha().toInt(),
                        initialRect,
                        initialMatrixProvider.contentScaleType,
                        0,
                        true,
                        initialMatrixProvider
                    )
                    animator.setDuration(300L)
                    animator.setInterpolator(DEFAULT_INTERPOLATOR)
                    animator.start()
                    setEntryAnimator(animator)
                }

                // This animator drives the close from 1 to 0 and its end listener finishes
                // dismissal, so it starts even when no matrix animator was created.
                val backgroundAnimator = ValueAnimator.ofFloat(1f, 0f)
                backgroundAnimator.setDuration(if (isInteractive()) 300L else 0L)
                backgroundAnimator.setInterpolator(DEFAULT_INTERPOLATOR)
                backgroundAnimator.addUpdateListener(object :
                    ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        // Video alpha is capped at its starting value and shifted by 0.5: with
                        // initialVideoAlpha 1 and value 0.8 it is 0.3, and at value 0.5 or below
                        // it stays 0.
                        val videoValue = min(animation.animatedValue as Float, initialVideoAlpha)
                        swipeLayout.videoViewsAlpha = max(0f, videoValue - 0.5f)
                        // Background alpha and volume scale linearly from their captured values,
                        // e.g. initialAlpha 200 at value 0.25 gives 50.
                        swipeLayout.backgroundAlpha = (initialAlpha * value).toInt()
                        swipeLayout.volume = (initialVolume * value)
                    }
                })
                backgroundAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Order matters: onDismissFinished posts its callback, the dialog is
                        // dismissed, then all three animator slots are cleared.
                        onDismissFinished()
                        dismissDirectly()
                        setExitAnimator(null)
                        setEntryAnimator(null)
                        setCornerAnimator(null)
                    }
                })
                backgroundAnimator.start()
                // Stored as the corner animator, the same slot the open path uses for its
                // background animator.
                setCornerAnimator(backgroundAnimator)
                onAnimationStart()
                return true
            }
        })
    }

    /**
     * Fade close used when hiding is not allowed or the dismiss is cancelable: content alpha,
     * volume, video alpha and background alpha all go from their current values to zero together
     * over 300 ms.
     */
    private fun startHideAnimation() {
        val view = createContentView()
        view.clearAnimation()
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                view.pivotX = 0f
                view.pivotY = 0f
                // Each animator starts from the value read now, so a partly faded layout fades the
                // rest of the way instead of resetting.
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(
                        view,
                        View.ALPHA,
                        view.alpha,
                        0f
                    ),
                    ObjectAnimator.ofFloat<AbstractSwipeLayout>(
                        swipeLayout,
                        AbstractSwipeLayout.VOLUME,
                        swipeLayout.volume,
                        0f
                    ),
                    ObjectAnimator.ofFloat<AbstractSwipeLayout>(
                        swipeLayout,
                        AbstractSwipeLayout.VIDEO_VIEWS_ALPHA,
                        swipeLayout.videoViewsAlpha,
                        0f
                    ),
                    ObjectAnimator.ofInt<AbstractSwipeLayout>(
                        swipeLayout,
                        AbstractSwipeLayout.BACKGROUND_ALPHA,
                        swipeLayout.backgroundAlpha,
                        0
                    )
                )
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The set lives in the plain animator slot and is cleared before
                        // onDismissFinished runs.
                        setAnimator(null)
                        onDismissFinished()
                        // The real dismiss is delayed 100 ms through ThreadUtils, so the window
                        // stays up briefly after everything has faded to zero.
                        ThreadUtils.postDelayed({
                            dismissDirectly()
                        }, 100)
                    }
                })
                set.setDuration(300L)
                set.setInterpolator(DEFAULT_INTERPOLATOR)
                set.start()
                callback.onHideStarted()
                setAnimator(set)
                return true
            }
        })
    }

    /**
     * Started from onShow: it clears running animations, hides the background and calls
     * onDragStarted before layout, then hands the measured work to ShowPreDrawListener with a
     * target background alpha of 255.
     */
    private fun startOpenAnimation() {
        cancelAnimations()
        val view = createContentView()
        val contentMatrixProvider: MatrixProvider? = secondaryMatrixProvider
        val initialMatrixProvider: MatrixProvider? = primaryMatrixProvider

        // The background starts transparent, so the first frame shows no backdrop before the
        // fade-in.
        swipeLayout.backgroundAlpha = 0
        callback.onDragStarted()

        // While the secondary video view has a parent, the primary one is detached until the animation ends
        val needToDetachSurfaceView = contentMatrixProvider?.view?.hasParent() ?: false

        if (needToDetachSurfaceView) {
            primaryMatrixProvider?.view?.detach()
        }

        for (v in animatedViews) {
            v.alpha = 0f
        }
        // restoreViews records whether the primary view was detached, so it is reattached only in
        // that case once the open ends.
        view.viewTreeObserver.addOnPreDrawListener(
            ShowPreDrawListener(view, contentMatrixProvider, initialMatrixProvider, 255, needToDetachSurfaceView)
        )
    }

    /**
     * Calls the base dismiss, skipping this class's override, which would start another animation;
     * every path ends here.
     */
    protected fun dismissDirectly() {
        super.dismiss()
    }

    /**
     * The no-argument dismiss counts as non-cancelable, so with hiding allowed it takes the matrix
     * close path.
     */
    override fun dismiss() {
        dismiss(false)
    }

    override fun onShow(di: DialogInterface) {
        startOpenAnimation()
    }

    /**
     * Landscape means any orientation that is not portrait, and it is never set when animated is
     * false.
     */
    fun applyConfiguration(newConfig: Configuration) {
        landscapeMode = animated && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Taps and swipes both go through dismiss(false); isSwipe is not read.
     */
    override fun onClick(view: View, isSwipe: Boolean) {
        dismiss()
    }

    /**
     * Landscape dismisses at once whatever cancelable is; if hiding is allowed and cancelable is
     * false the matrix close runs, or nothing beyond setting dismissRequested happens while an
     * animation runs; otherwise the fade close runs.
     */
    override fun dismiss(cancelable: Boolean) {
        dismissRequested = true
        if (landscapeMode) {
            dismissWithoutAnimation()
        } else if (callback.isHideAllowed() && !cancelable) {
            if (!isAnimating) {
                startShowAnimation()
            }
        } else {
            startHideAnimation()
        }
    }

    /**
     * Dismisses at once but still runs onDismissFinished first, giving the callback the same end
     * sequence as the animated paths.
     */
    override fun dismissWithoutAnimation() {
        dismissRequested = true
        onDismissFinished()
        dismissDirectly()
    }

    /**
     * Holds the providers captured when the open was scheduled; these parameters shadow the
     * dialog's own provider properties, so the pre-draw step animates those snapshots.
     */
    private inner class ShowPreDrawListener internal constructor(
        private val view: View,
        private val secondaryMatrixProvider: MatrixProvider?,
        private val primaryMatrixProvider: MatrixProvider?,
        private val alpha: Int,
        private val restoreViews: Boolean
    ) : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            // Same rule as the close path: a provider is animated only if both content sizes are
            // non-zero; here the animator gets false and its duration drops to 0 ms when not
            // interactive.
            if (secondaryMatrixProvider != null) {
                val matrixProvider = secondaryMatrixProvider
                if (matrixProvider.getContentWidth() != 0 && secondaryMatrixProvider.getContentHeight() != 0) {
                    VideoResizer.fillViewRect(
                        visibleRect,
                        secondaryMatrixProvider.view
                    )
                    val animator = MatrixPositionAnimator(
                        callback.getFullscreenRect(),
                        callback.getThumbnailRect(),
                        callback.contentScaleType,
                        callback.getDragAlpha().toInt(),
                        visibleRect,
                        secondaryMatrixProvider.contentScaleType,
                        0,
                        false,
                        secondaryMatrixProvider
                    )
                    animator.setDuration(if (isInteractive()) 300L else 0L)
                    animator.setInterpolator(DEFAULT_INTERPOLATOR)
                    animator.start()
                    setExitAnimator(animator)
                }
            }

            if (primaryMatrixProvider != null) {
                val matrixProvider = primaryMatrixProvider
                if (matrixProvider.getContentWidth() != 0 && primaryMatrixProvider.getContentHeight() != 0) {
                    VideoResizer.fillViewRect(
                        initialRect,
                        primaryMatrixProvider.view
                    )
                    val animator = MatrixPositionAnimator(
                        callback.getFullscreenRect(),
                        callback.getThumbnailRect(),
                        callback.contentScaleType,
                        callback.getDragAlpha().toInt(),
                        initialRect,
                        primaryMatrixProvider.contentScaleType,
                        0,
                        false,
                        primaryMatrixProvider
                    )
                    animator.setDuration(if (isInteractive()) 300L else 0L)
                    animator.setInterpolator(DEFAULT_INTERPOLATOR)
                    animator.start()
                    setEntryAnimator(animator)
                }
            }

            // The background animator rises from 0 to 1 and always runs, so its end listener
            // completes the open even when neither provider was animated.
            val backgroundAnimator = ValueAnimator.ofFloat(0f, 1f)
            backgroundAnimator.setDuration(if (isInteractive()) 300L else 0L)
            backgroundAnimator.setInterpolator(DEFAULT_INTERPOLATOR)
            backgroundAnimator.addUpdateListener(BackgroundAlphaUpdateListener())
            backgroundAnimator.addListener(ShowEndListener())
            backgroundAnimator.start()
            setCornerAnimator(backgroundAnimator)
            return true
        }

        private inner class BackgroundAlphaUpdateListener internal constructor() :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                // With alpha 255 and value 0.5 the background alpha is 127 after truncation;
                // volume follows the raw value.
                swipeLayout.backgroundAlpha = (alpha * value).toInt()
                swipeLayout.volume = value
            }
        }

        private inner class ShowEndListener internal constructor() : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setExitAnimator(null)
                setEntryAnimator(null)
                setCornerAnimator(null)
                // Final values are set explicitly, so the layout ends at 255 and 1 whatever the
                // last update delivered.
                swipeLayout.backgroundAlpha = 255
                swipeLayout.volume = 1f
                notifyDialogShown()
                // Every animated view fades in over 150 ms, but only the first carries the restore
                // action, so the primary view returns when that fade ends.
                for ((i, v) in animatedViews.withIndex()) {
                    val fade = v.animate().alpha(1f).setDuration(150)
                    if (i == 0) fade.withEndAction(ViewRestoreRunnable())
                    fade.start()
                }
                // With no animated views no fade would trigger the restore, so it runs at once.
                if (animatedViews.isEmpty()) {
                    ViewRestoreRunnable().run()
                }
            }

            private inner class ViewRestoreRunnable internal constructor() : Runnable {
                override fun run() {
                    if (restoreViews) {
                        // Reattaches through the dialog's current primaryMatrixProvider, not the
                        // snapshot held by ShowPreDrawListener.
                        this@AnimationDialog.primaryMatrixProvider?.view?.attach()
                    }
                }
            }
        }
    }
}
