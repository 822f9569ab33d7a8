/*
 * Provides a video view for feed items that reacts only while it is the focused item. setFocused
 * changes focus. It shows or hides the play button while the video is not prepared and fades or
 * sets the shared cover's alpha. When focus is lost it also detaches and releases the autoplay and
 * hides the controls. Touches, autoplay events and UI visibility all check the same focused flag,
 * so an unfocused item stays passive. bindAt records the list position and resets per-item state,
 * and bind also fills the header and footer panels that the container attached.
 */
package com.vk.libvideo.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.dto.common.VideoFile
import com.vk.extensions.findView
import com.vk.libvideo.R
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.log.L
import com.vk.media.player.video.VideoResizer

class VideoListItemView : VideoView {
    override var videoScaleType = VideoResizer.VideoFitType.CROP
    /**
     * The item's index in the list, written only by bindAt.
     */
    var listPosition = 0
        private set
    var clickListener: View.OnClickListener? = null
    var headerView: VideoHeaderView? = null
    var footerPanel: VideoBottomPanelView? = null
    var contentView: View? = null
    var coverView: View? = null
    /**
     * Starts false, matching the cover's initial 0.75 alpha. It gates touches, autoplay events and
     * UI visibility.
     */
    private var focused = false
    /**
     * The running cover fade, if any. It is cancelled before each new focus change and cleared
     * when a fade ends.
     */
    private var animator: ValueAnimator? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        useVideoCover = true
        adBackground = findViewById(R.id.video_ad_background)
    }

    /**
     * The base handling runs first, then the optional external listener gets the same view.
     */
    override fun dispatchClick(view: View) {
        super.dispatchClick(view)
        clickListener?.onClick(view)
    }

    override fun bind(file: VideoFile) {
        super.bind(file)
        // The header and footer get the buttons listener again on each bind before being filled
        // from the file. Each step is skipped while that panel is null.
        footerPanel?.apply {
            setButtonsOnClickListener(buttonsListener)
        }
        headerView?.apply {
            setButtonsOnClickListener(buttonsListener)
        }
        footerPanel?.bind(file)
        headerView?.bind(file)
        footerPanel?.setMarginTop(true)
    }

    /**
     * Clears state a reused item may carry from a previous video, namely the cover image's color
     * filter, the end view and the controls UI.
     */
    fun bindAt(file: VideoFile, position: Int) {
        listPosition = position
        bind(file)
        videoCover.clearColorFilter()
        endView.visibility = View.GONE
        setUIVisibility(false)
    }

    fun setFocused(focused: Boolean, animated: Boolean) {
        // A call with the current value does nothing, so the detach and release below run once per
        // loss of focus.
        if (this.focused != focused) {
            L.debug("Video item focused = $focused video = ${videoFile?.uniqueKey()}")
            this.focused = focused
            // Unfocused items are dimmed by the cover view
            val targetAlpha = if (focused) {
                0.0f
            } else {
                0.75f
            }
            // Cancelling also runs the old fade's end listener, which applies that fade's
            // visibility and clears animator before a new fade is assigned. Only the newest change
            // sticks.
            animator?.cancel()
            if (!animated){
                // The play button changes only while an autoplay exists and is not prepared. A
                // null autoplay leaves it alone.
                if (autoPlay?.isPrepared() == false) {
                    playButton.visibility = if (focused) View.VISIBLE else View.INVISIBLE
                }
                coverView?.run {
                    // targetAlpha is only ever 0 or 0.75 here, so the cover becomes INVISIBLE when
                    // focused and VISIBLE otherwise.
                    visibility = if (targetAlpha < 0.0) View.VISIBLE else if (targetAlpha == 0f) View.INVISIBLE else View.VISIBLE
                    isClickable = targetAlpha != 0f
                    alpha = targetAlpha
                }
            } else {
                autoPlay?.also {
                    if (!it.isPrepared()) {
                        if (focused) {
                            playButton.fadeIn()
                        } else {
                            playButton.fadeOut()
                        }
                    }
                }
                // coverView must be set before an animated call, because of this non-null
                // assertion. The fade starts from the cover's current alpha, so a fade interrupted
                // midway resumes from where it stopped.
                animator = ObjectAnimator.ofFloat(coverView, FrameLayout.ALPHA, *floatArrayOf(coverView!!.alpha, targetAlpha))
                    .also {
                        it.addListener(object : AnimatorListenerAdapter() {
                            // Making the cover visible at the start lets a fade from an INVISIBLE
                            // cover show. At the end it turns INVISIBLE only if it faded to 0.
                            override fun onAnimationStart(animation: Animator?) {
                                coverView?.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator?) {
                                coverView?.run {
                                    visibility = if (targetAlpha < 0.0) View.VISIBLE else if (targetAlpha == 0f) View.INVISIBLE else View.VISIBLE
                                }
                                animator = null
                            }
                        })
                        it.duration = 300
                        it.start()
                    }
            }
            // Controls are refreshed after the focus flag has changed, so they see the new value.
            updateControls()
            // On losing focus the current autoplay is detached and released, and the UI and end
            // menu are hidden.
            if (!focused) {
                autoPlay?.detach()
                autoPlay?.release()
                setUIVisibility(false)
                setEndMenuVisible(false)
            }

        }
    }

    override fun onScrimChanged(visible: Boolean) {
        // The scrim never draws its top part on list items, whatever the visibility.
        scrimView.setDrawTop(false)
    }

    /**
     * An unfocused item always passes false to the base, so its controls UI stays hidden.
     */
    override fun onUiVisibilityChanged(visible: Boolean) {
        if (focused) {
            super.onUiVisibilityChanged(visible)
        } else {
            super.onUiVisibilityChanged(false)
        }
    }

    /**
     * These overrides are empty and skip the base method, so nothing extra happens on prepare,
     * stop or release.
     */
    override fun onVideoPrepared() {}

    override fun onVideoStopped() {}

    override fun onVideoReleased() {}

    fun isPortrait(): Boolean {
        // Square content counts as portrait because the test is <=. For example, 720x720 returns
        // true.
        return videoView.getContentWidth() <= videoView.getContentHeight()
    }

    /**
     * Hides the resize button and returns false for every fit type.
     */
    override fun disableResize(size: VideoResizer.VideoFitType): Boolean {
        seekView.setResizeButtonVisibility(false)
        return false
    }

    override fun handleAutoPlay(event: AutoPlay) {
        if (focused) {
            super.handleAutoPlay(event)
        }
    }

    override fun resetSeek(file: VideoFile) {
        seekView.reset()
    }

    override fun canShowControls(): Boolean {
        return false
    }

    override fun setDecorViewVisibility(visible: Boolean) {
        // Only hiding is forwarded to the callback. A request to show does nothing.
        if (!visible) viewCallback?.onDecorVisibilityChanged(false)
    }

    override fun getVideoConfig(): AutoPlayConfig {
        // Same config as the base except that canRepeat is false.
        return super.getVideoConfig().copy(canRepeat = false)
    }

    /**
     * Only a callback that is a ListItemCallback hears of user interaction. Any other callback is
     * skipped.
     */
    override fun notifyCallback() {
        (viewCallback as? ListItemCallback)?.onUserInteraction()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // An unfocused item returns false without calling the base, leaving the touch to other
        // views.
        return focused && super.onTouchEvent(event)
    }

    /** The feed that holds the items: what an item tells it and asks of it. */
    interface ListItemCallback : VideoViewCallback {
        fun onUserInteraction()
        fun onExpandClick()
        fun isCompact(): Boolean
        fun onResumeFeed()
        fun getPlaybackSpeed(): Float
        fun setPlaybackSpeed(speed: Float)
        fun seekTo(position: Int)
        fun setSessionVisible(visible: Boolean)
        fun setStopped(isStopped: Boolean)
        fun updateAutoPlayAllowed()
        fun isFullScreenShowing(): Boolean
        fun isShowAnimationFinished(): Boolean
    }
}
