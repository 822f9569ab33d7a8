/*
 * Compact player bar that shows the model's current track, a loading state or an ad, with
 * play/pause and a next-or-close button. playerMode records which of these is on screen, and
 * refresh re-renders from it; showLoading and showAd return early once in their mode, and
 * showTrack stops after updating buttons when the track is unchanged. Text changes go through
 * animateAlpha: a view fades out, AlphaEndRunnable hides it and restores alpha, then the follow-up
 * sets new text and fades it in. Clicks act on the model from the factory, which refreshModel
 * replaces; any click not on the two buttons opens the full player through AudioBridge.
 */
package com.vk.music.view.audio_player

import android.content.Context
import android.graphics.drawable.Drawable
import android.transition.Slide
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.bridges.AudioBridge
import com.vk.core.extensions.fadeIn
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.music.MusicTrack
import com.vk.extensions.isVisible
import com.vk.music.R
import com.vk.music.common.Music
import com.vk.music.player.PlayerMode
import com.vk.music.player.PlayerModel
import com.vk.music.ui.common.formatting.MusicTrackFormatter

class ModernSmallPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 16842884
) : FrameLayout(context, attrs, defStyle), View.OnClickListener, Themable {

    companion object {
        init {
            Screen.dp(6)
            Screen.dp(1)
        }
    }

    /**
     * Adapts a transition listener to Callback, forwarding only start and end; cancel, pause and
     * resume are ignored.
     */
    private class TransitionCallbackListener internal constructor(private val listener: Callback?) :
        Transition.TransitionListener {

        override fun onTransitionCancel(transition: Transition) {}

        override fun onTransitionEnd(transition: Transition) {
            listener?.onEnd()
        }

        override fun onTransitionPause(transition: Transition?) {}

        override fun onTransitionResume(transition: Transition?) {}

        override fun onTransitionStart(transition: Transition) {
            listener?.onStart()
        }

    }

    interface Callback {
        fun onStart()

        fun onEnd()
    }

    /**
     * Set to AUDIO in init; refresh uses it to pick which show method to rerun.
     */
    private var playerMode: PlayerMode
    /**
     * Last track rendered, compared in showTrack to skip repeated animations; cleared in loading
     * and ad modes so the same track animates in again afterwards.
     */
    private var track: MusicTrack? = null

    private val itemView: View
    private val titleView: TextView
    private val artistView: TextView
    private val explicitView: ImageView
    private val loadingView: ProgressBar
    private val playPauseButton: ImageView
    private val nextCloseButton: ImageView

    /**
     * All icons stay null until applyTheme runs at the end of init.
     */
    private var playDrawable: Drawable? = null
    private var pauseDrawable: Drawable? = null
    private var nextDrawable: Drawable? = null
    private var forwardDrawable: Drawable? = null
    private var closeDrawable: Drawable? = null

    private var playerModel: PlayerModel

    init {
        // Inflating with this as root attaches the layout to this FrameLayout and returns this
        // itself, so the click listener covers the whole bar.
        itemView = LayoutInflater.from(context).inflate(R.layout.music_modern_small_player, this)
        itemView.setOnClickListener(this)

        titleView = itemView.findViewById(R.id.tv_title)
        artistView = itemView.findViewById(R.id.tv_artist)
        explicitView = itemView.findViewById(R.id.iv_explicit)
        loadingView = itemView.findViewById(R.id.pb_loading)
        itemView.findViewById<View>(R.id.player_navigation_shadow)
        itemView.findViewById<View>(R.id.bottom_shadow)
        playPauseButton = itemView.findViewById(R.id.iv_play_pause)
        playPauseButton.setOnClickListener(this)
        nextCloseButton = itemView.findViewById(R.id.iv_next_close)
        nextCloseButton.setOnClickListener(this)

        playerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
        playerMode = PlayerMode.AUDIO

        applyTheme()
    }

    // Fades the view out, then makes it gone or invisible and restores its alpha
    private fun animateAlpha(
        view: View,
        duration: Long = 300L,
        run: Runnable? = null,
        gone: Boolean = false
    ) {
        // ViewPropertyAnimator runs the end action only when the animation ends normally, so a
        // fade cut short leaves the follow-up text change unapplied.
        view.animate()
            .withEndAction(AlphaEndRunnable(view, gone, run))
            .alpha(0f).setDuration(duration).start()
    }

    private fun setEnabledWithAlpha(view: View, enabled: Boolean) {
        // The check avoids redundant changes; a disabled view is dimmed to 0.3 alpha, an enabled
        // one goes back to 1.
        if (view.isEnabled != enabled) {
            view.isEnabled = enabled
            view.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    /**
     * Begins a 100 ms slide-from-bottom transition on this view, so the next visibility change in
     * setContentVisible is animated.
     */
    private fun beginTransition(listener: Callback?) {
        val transitionSet = TransitionSet()
        transitionSet.addListener(TransitionCallbackListener(listener))
        transitionSet.addTransition(Slide(Gravity.BOTTOM))
        transitionSet.setDuration(100L)
        transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
        TransitionManager.beginDelayedTransition(this, transitionSet)
    }

    private fun updateNextCloseButton(isPlaying: Boolean) {
        // Playing with PODCAST mode shows forward, playing in any other mode shows next, and not
        // playing shows close, mirroring handleNextClick.
        val drawable = if (isPlaying) {
            if (playerMode == PlayerMode.PODCAST) forwardDrawable else nextDrawable
        } else {
            closeDrawable
        }
        nextCloseButton.setImageDrawable(drawable)
        nextCloseButton.contentDescription =
            nextCloseButton.context.getString(if (isPlaying) {
                if (playerMode == PlayerMode.PODCAST) {
                    R.string.accessibility_rewind_on_15_sec_forward
                } else {
                    R.string.music_talkback_next
                }
            } else {
                R.string.ui_accessibility_close
            })
    }

    private fun setContentVisible(visible: Boolean, animate: Boolean, listener: Callback?) {
        if (animate) {
            beginTransition(listener)
        }
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout when hidden.
        visibility = if (visible) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    private fun updatePlayPauseButton(isPlaying: Boolean) {
        val drawable = if (isPlaying) pauseDrawable else playDrawable
        playPauseButton.setImageDrawable(drawable)
        playPauseButton.contentDescription = playPauseButton.context.getString(
            if (isPlaying) {
                R.string.music_talkback_pause
            } else {
                R.string.music_talkback_play
            })
    }

    private fun enableControls() {
        setEnabledWithAlpha(nextCloseButton, true)
        setEnabledWithAlpha(playPauseButton, true)
        // The loading indicator is faded to INVISIBLE on every call, even when it is already
        // hidden.
        animateAlpha(loadingView)
    }

    private fun handleNextClick() {
        // When playing, the button skips ahead; when paused or stopped, it stops the player,
        // matching the close icon.
        if (playerModel.isPlaying()) {
            skipOrNext()
        } else {
            playerModel.stop()
        }
    }

    private fun skipOrNext() {
        val track = track
        // Decided by the stored track, not playerMode, so in ad or loading mode where track is
        // null this always calls next.
        if (track != null && track.isPodcast()) {
            playerModel.seekForward()
        } else {
            playerModel.next()
        }
    }

    private fun updateVisibility() {
        // Only a GONE bar is touched, and it becomes INVISIBLE without animation; actual showing
        // is left to show.
        if (visibility == View.GONE) {
            setContentVisible(visible = false, animate = false, listener = null)
        }
    }

    private fun setPlayState(isPlaying: Boolean) {
        updatePlayPauseButton(isPlaying)
        updateNextCloseButton(isPlaying)
    }

    fun showAd() {
        // Button state is refreshed on every call, even if already in ad mode; for example, while
        // an ad plays, next/close is disabled and dimmed.
        enableControls()
        setPlayState(playerModel.isPlaying())
        setEnabledWithAlpha(nextCloseButton, !playerModel.isPlaying())
        if (playerMode == PlayerMode.ADVERTISEMENT) {
            return
        }
        track = null
        playerMode = PlayerMode.ADVERTISEMENT
        // Artist and explicit views end GONE, while the title fades out and returns with the ad
        // label.
        animateAlpha(artistView, gone = true)
        animateAlpha(titleView, run = Runnable {
            titleView.text = context.getString(R.string.audio_ad_title)
            titleView.fadeIn()
        })
        animateAlpha(explicitView, gone = true)
        updateVisibility()
    }

    fun hide(animate: Boolean = true, listener: Callback? = null) {
        // Returns early when isVisible() reports false, so the callback is not invoked in that
        // case.
        if (!isVisible()) {
            return
        }
        setContentVisible(visible = false, animate = animate, listener = listener)
    }

    fun showLoading() {
        if (playerMode == PlayerMode.LOADING) {
            return
        }
        // Both buttons are then disabled and dimmed, and the title and artist fade to INVISIBLE
        // while keeping their old text.
        enableControls()
        playerMode = PlayerMode.LOADING
        track = null
        setPlayState(playerModel.isPlaying())
        setEnabledWithAlpha(nextCloseButton, false)
        setEnabledWithAlpha(playPauseButton, false)
        animateAlpha(artistView)
        animateAlpha(titleView)
        animateAlpha(explicitView, gone = true)
        loadingView.fadeIn()
        updateVisibility()
    }

    fun show(animate: Boolean = true, listener: Callback? = null) {
        if (isVisible()) {
            return
        }
        setContentVisible(visible = true, animate = animate, listener = listener)
    }

    /**
     * With no current track, only enableControls runs and playerMode stays unchanged.
     */
    fun showTrack() {
        enableControls()
        val track = playerModel.currentTrack
        if (track != null) {
            playerMode = if (track.isPodcast()) {
                PlayerMode.PODCAST
            } else {
                PlayerMode.AUDIO
            }
            setPlayState(playerModel.isPlaying())
            // Next/close is disabled only for a non-podcast track that is playing and loading; a
            // buffering podcast keeps it enabled, since it seeks forward instead.
            setEnabledWithAlpha(
                nextCloseButton,
                !(playerModel.isPlaying() && playerModel.isLoading() && !track.isPodcast())
            )
            // Compared with == against the last rendered track; a match skips the fade and text
            // updates.
            if (track == this.track) {
                return
            }
            this.track = track
            animateAlpha(titleView, run = Runnable {
                titleView.text = MusicTrackFormatter.formatTitle(context, track, R.attr.text_secondary)
                titleView.fadeIn()
            })
            animateAlpha(artistView, run = Runnable {
                artistView.text =
                    MusicTrackFormatter.formatArtist(track)
                artistView.fadeIn()
            })
            animateAlpha(explicitView, run = Runnable {
                // The explicit icon is faded in only for explicit tracks; otherwise it stays GONE
                // after its fade-out.
                if (track.explicit) {
                    explicitView.fadeIn()
                }
            }, gone = true)
            updateVisibility()
        }
    }

    fun refresh() {
        // Any other mode leaves the view untouched.
        when (playerMode) {
            PlayerMode.LOADING -> showLoading()
            PlayerMode.ADVERTISEMENT -> showAd()
            PlayerMode.AUDIO, PlayerMode.PODCAST -> showTrack()
            else -> Unit
        }
    }

    fun refreshModel() {
        // The new model is not re-rendered here; call refresh afterwards to update the buttons
        // from it.
        playerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    }

    override fun onClick(view: View?) {
        // A null view is ignored.
        if (view != null) {
            when (view.id) {
                R.id.iv_play_pause -> {
                    playerModel.togglePlayPause()
                }
                R.id.iv_next_close -> {
                    handleNextClick()
                }
                else -> {
                    AudioBridge.getInstance().openPlayer(context)
                }
            }
        }
    }

    override fun applyTheme() {
        // Only the stored icons are reloaded; buttons keep their current images until the next
        // setPlayState call.
        this.playDrawable = VKThemeHelper.tintedDrawable(R.drawable.ic_play_24, R.attr.accent)
        this.pauseDrawable = VKThemeHelper.tintedDrawable(R.drawable.ic_pause_24, R.attr.accent)
        this.nextDrawable = VKThemeHelper.tintedDrawable(R.drawable.ic_next_24, R.attr.accent)
        this.forwardDrawable = VKThemeHelper.tintedDrawable(R.drawable.ic_forward_15_24, R.attr.accent)
        this.closeDrawable = VKThemeHelper.tintedDrawable(R.drawable.ic_cancel_24, R.attr.icon_secondary)
    }
}
