/*
 * Draws the control panel over a playing video ad: a skip button, a redirect button, a title and a
 * progress bar, inflated from a layout. bind sets up the redirect button from AdBannerData.
 * onProgress updates the skip label and the progress bar on each tick. The view listens to its own
 * system UI visibility changes and to window insets. Insets are saved in bounds, and
 * controlsVisible decides whether the controls are moved in by those insets or set back to zero.
 * Which views move, and on which axis, depends on the value from the attached OrientationListener.
 */
package com.vk.libvideo.ad

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowInsets
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.vk.core.utils.OrientationListener
import com.vk.extensions.findView
import com.vk.extensions.onClick
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.libvideo.R
import com.vk.libvideo.ui.SmoothProgressBar

class VideoAdLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnSystemUiVisibilityChangeListener {

    private val redirectButton: TextView
    private val skipButton: TextView
    private val titleView: View
    private val progressBar: SmoothProgressBar
    /**
     * Holds the system window insets, not a real rectangle: each side is the inset width on that
     * edge.
     */
    private var bounds = Rect()
    private var controlsVisible = true
    /**
     * Insertion order is kept, so animators start in the order they were added.
     */
    private val runningAnimators: MutableSet<ViewPropertyAnimator> = LinkedHashSet()
    private var orientationListener: OrientationListener? = null

    /**
     * Also resets translationY to zero, so a view moved up earlier ends up with only a horizontal
     * offset.
     */
    private fun animateTranslationX(view: View, delay: Long, duration: Long, interpolator: Interpolator, newValue: Float): ViewPropertyAnimator {
        return view.animate()
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .translationY(0.0f)
                .translationX(newValue)
    }

    private fun animateTranslationY(view: View, delay: Long, duration: Long, interpolator: Interpolator, newValue: Float): ViewPropertyAnimator {
        return view.animate()
                .setStartDelay(delay)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .translationY(newValue)
    }

    /**
     * Negative, so views rise by the bottom inset, e.g. an inset of 48 gives -48. It gives 0 when
     * the controls are hidden.
     */
    private fun getBottomTranslation(): Float {
        return if (controlsVisible) -bounds.bottom.toFloat() else 0.0f
    }

    private fun getRightTranslation(): Float {
        return if (controlsVisible) -bounds.right.toFloat() else 0.0f
    }

    /**
     * Positive, unlike the bottom and right helpers, because a left inset pushes content to the
     * right.
     */
    private fun getLeftTranslation(): Float {
        return if (controlsVisible) bounds.left.toFloat() else 0.0f
    }

    /**
     * Running animators are cancelled before the set is cleared, so none of them keeps moving a
     * view after a new animation replaces it.
     */
    private fun cancelAnimations() {
        for (animator in runningAnimators) {
            animator.cancel()
        }
        runningAnimators.clear()
    }

    private fun animateControls() {
        // Showing the controls is fast (120 ms, AccelerateInterpolator, no delay). Hiding them
        // takes 300 ms after a 100 ms delay.
        val interpolator = if (!controlsVisible) LinearOutSlowInInterpolator() else AccelerateInterpolator()
        val duration = (if (controlsVisible) 120 else 300).toLong()
        val delay = (if (controlsVisible) 0 else 100).toLong()
        cancelAnimations()
        // Any other value, including no listener, matches no branch, so nothing animates.
        when (orientationListener?.getOrientation()) {
            1 -> {
                runningAnimators.add(animateTranslationY(skipButton, delay, duration, interpolator, getBottomTranslation()))
                runningAnimators.add(animateTranslationY(titleView, delay, duration, interpolator, getBottomTranslation()))
                runningAnimators.add(animateTranslationY(redirectButton, delay, duration, interpolator, getBottomTranslation()))
            }
            8 -> {
                runningAnimators.add(animateTranslationY(titleView, delay, duration, interpolator, getBottomTranslation()))
                runningAnimators.add(animateTranslationX(redirectButton, delay, duration, interpolator, getLeftTranslation()))
            }
            0 -> {
                runningAnimators.add(animateTranslationX(skipButton, delay, duration, interpolator, getRightTranslation()))
            }
        }
        // Every animator is created first and only then started, so they run together with the
        // same delay.
        val iterator = runningAnimators.iterator()
        while (iterator.hasNext()) {
            iterator.next().start()
        }
    }

    /**
     * The label is chosen in order: not started gives the wait text, a countdown number shows as
     * is (seconds = 3 shows "3"), and only then does the skip label appear and a click on it call
     * onAdSkip.
     */
    fun onProgress(progress: Float, duration: Float, started: Boolean, seconds: Int?, onAdSkip: () -> Unit) {
        val buttonText = when {
            !started -> context.getString(R.string.video_ad_will_start_after_ad)
            seconds != null -> seconds.toString()
            else -> {
                skipButton.onClick { onAdSkip() }
                context.getString(R.string.video_ad_skip)
            }
        }
        skipButton.text = buttonText
        // The bar works in milliseconds: duration 15.5 gives a max of 15500, and progress 2.25
        // gives 2250.
        progressBar.max = (duration * 1000f).toInt()
        progressBar.progress = (progress * 1000f).toInt()
    }

    fun bind(onAdRedirectClicked: () -> Unit, data: AdBannerData) {
        // With no redirect text the button is hidden and keeps any earlier click handler.
        data.redirectButtonText?.let { text ->
            redirectButton.onClick { onAdRedirectClicked() }
            redirectButton.text = text
            redirectButton.show()
        } ?: redirectButton.hide()
        // Clears the skip click listener, so skipping works only after onProgress reaches its skip
        // branch.
        skipButton.setOnClickListener(null)
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        // The controls count as visible only while bit 2 of the flags is clear.
        controlsVisible = (visibility and 2) == 0
        animateControls()
    }

    override fun setOnSystemUiVisibilityChangeListener(listener: OnSystemUiVisibilityChangeListener?) {
        super.setOnSystemUiVisibilityChangeListener(listener)
    }

    fun setOrientationEventListener(listener: OrientationListener?) {
        orientationListener = listener
    }

    /**
     * Running animations are cancelled first so they cannot overwrite the translations set below.
     */
    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        cancelAnimations()
        bounds.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom())
        when (orientationListener?.getOrientation()) {
            8 -> {
                // Only the redirect button depends on controlsVisible here. The skip button always
                // moves left by the right inset.
                redirectButton.setTranslationX(if (controlsVisible) bounds.right.toFloat() else 0.0f)
                skipButton.setTranslationX(-bounds.right.toFloat())
                skipButton.setTranslationY(0.0f)
                redirectButton.setTranslationY(0.0f)
            }
            0 -> {
                redirectButton.setTranslationX(bounds.left.toFloat())
                skipButton.setTranslationX(getRightTranslation())
                skipButton.setTranslationY(0.0f)
                redirectButton.setTranslationY(0.0f)
            }
            else -> {
                // Also used when no orientation listener is set.
                skipButton.setTranslationX(0.0f)
                skipButton.setTranslationY(getBottomTranslation())
                redirectButton.setTranslationX(0.0f)
                redirectButton.setTranslationY(getBottomTranslation())
            }
        }
        // Insets are still passed on to child views after being used for the translations.
        return super.dispatchApplyWindowInsets(insets)
    }

    init {
        // The inflated views are attached directly to this layout, so findView can reach them in
        // the next lines.
        LayoutInflater.from(context).inflate(R.layout.video_ad_bottom_panel_view, this, true)
        redirectButton = findView(R.id.video_ad_redirect)
        skipButton = findView(R.id.video_ad_skip)
        titleView = findView(R.id.video_ad_title)
        progressBar = findView(R.id.video_ad_progress_bar)
        setOnSystemUiVisibilityChangeListener(this)
        // Keeps the framework from turning insets into padding, since they are handled by
        // translating the controls.
        fitsSystemWindows = false
    }
}
