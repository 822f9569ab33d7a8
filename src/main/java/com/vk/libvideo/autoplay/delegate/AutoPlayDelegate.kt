/*
 * Connects one row's texture view to a shared VideoAutoPlay player. bind swaps which player is
 * listened to, and every player callback, focus change or view detach runs update. update reads
 * the player's flags, sets the thumbnail, play sign and spinner visibility, and hands the listener
 * the old and new State together. bind must run first: until then update returns early, getVideoUi
 * gives null and getAutoPlay throws. The optional spinner is built and added to the container,
 * hidden, when the delegate is constructed.
 */
package com.vk.libvideo.autoplay.delegate

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.vk.core.util.AdapterPosition
import com.vk.libvideo.VideoUI
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.VideoUiEventListenerAdapter
import com.vk.media.player.video.view.VideoTextureView

/**
 * Plays one row's video in its view: the list's autoplay finds it as the row's [VideoUI] and
 * starts it; the delegate follows what the player does and shows the row's still picture
 * ([thumbView]) until the first frame, the play sign ([playView]) while it does not play, and,
 * with [showProgress], a spinner while it loads. The row hears of the changes as [State]s.
 */
class AutoPlayDelegate(
    private val position: AdapterPosition,
    private val videoView: VideoTextureView,
    private val container: ViewGroup,
    private val thumbView: View? = null,
    private val playView: View? = null,
    showProgress: Boolean = true
) : VideoUI {

    /** What the row shows of its video. */
    data class State(val playing: Boolean = false, val buffering: Boolean = false, val error: Boolean = false) {
        fun isError(): Boolean = error
    }

    /**
     * applyState gets the whole current state once, when the listener is set; applyStateChange
     * gets the previous and new state on every update, even when the two are equal.
     */
    interface Listener {
        fun applyState(state: State)

        fun applyStateChange(savedState: State, newState: State)
    }

    /** The view the delegate's video shows in; [bind] puts that delegate's video into it again. */
    inner class VideoUi {
        /**
         * The player comes from the delegate passed in, but the view is this VideoUi's own outer
         * videoView. Does nothing while that delegate has no player bound.
         */
        fun bind(delegate: AutoPlayDelegate) {
            val play = delegate.autoPlay ?: return
            play.attach(delegate.autoPlayKey(), videoView, delegate.config)
        }
    }

    private var autoPlay: VideoAutoPlay? = null
    /**
     * Used until the first bind; getVideoConfig reports it.
     */
    private var config: AutoPlayConfig = AutoPlayConfig.DEFAULT
    private var listener: Listener? = null
    /**
     * The last state reported to the listener; all flags false until the first update or after
     * refresh.
     */
    private var state = State()
    private val videoUi = VideoUi()
    /**
     * Exists only when showProgress is true. It is added to the container with FrameLayout params
     * that centre it, and it starts hidden.
     */
    private val progressView: ProgressBar? = if (showProgress) {
        ProgressBar(container.context).also {
            it.visibility = View.GONE
            container.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    } else null

    /**
     * Every callback ignores its arguments and only re-reads the player, so what is shown depends
     * on the player's flags at that moment, not on which event came.
     */
    private val events = object : VideoUiEventListenerAdapter() {
        override fun onAutoPlayStarted(play: AutoPlay) = update()
        override fun onAutoPlayResumed(play: AutoPlay) = update()
        override fun onAutoPlayPaused(play: AutoPlay) = update()
        override fun onAutoPlayReady(play: AutoPlay) = update()
        override fun onAutoPlayBuffering(play: AutoPlay) = update()
        override fun onAutoPlayFinished(play: AutoPlay) = update()
        override fun onAutoPlayReleased(play: AutoPlay) = update()
        override fun onAutoPlayStateChanged(play: AutoPlay, state: Int) = update()
        override fun onAutoPlayMessage(play: AutoPlay, messageRes: Int, value: Int) = update()
    }

    /**
     * The new listener is told the current state at once rather than waiting for the next player
     * event; null simply stops the reports.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
        listener?.applyState(state)
    }

    /** The row's video now: listened to from here on, the one before let go. */
    fun bind(autoPlay: VideoAutoPlay, config: AutoPlayConfig) {
        // Identity check: binding the same player again keeps its single listener registration. A
        // different player is first unhooked and detached from this view, so the old one can no
        // longer drive this row.
        if (this.autoPlay !== autoPlay) {
            this.autoPlay?.removeListener(events)
            this.autoPlay?.detach(videoView)
            autoPlay.addListener(events)
        }
        this.autoPlay = autoPlay
        this.config = config
        // The config is pushed to the player on every bind, even when the player is unchanged.
        autoPlay.setConfig(config)
        refresh()
    }

    /**
     * Throws until bind has given the delegate a player.
     */
    fun getAutoPlay(): AutoPlay = autoPlay ?: throw IllegalStateException("no video bound")

    /** The UI showing this delegate's video (the row's own view). */
    fun getVideoUi(): VideoUi? = if (autoPlay != null) videoUi else null

    /** Shows the state of the video again (after it played elsewhere); one that failed may be tried again. */
    fun refresh() {
        autoPlay?.refresh()
        // Resetting to the default makes the next report's saved state all-false. For example, a
        // video that is still playing is reported as going from (false, false, false) to (true,
        // false, false).
        state = State()
        update()
    }

    /**
     * Reads the row's position at call time, so for example row 3 gives "autoplay_delegate_3"; the
     * key follows the row if it moves.
     */
    private fun autoPlayKey(): String = "autoplay_delegate_" + position.getPosition()

    /**
     * Without a bound player nothing is shown or reported.
     */
    private fun update() {
        val play = autoPlay ?: return
        // playing also needs the player attached to this view; a player running in another view
        // counts as not playing here.
        val newState = State(
            playing = play.isPlaying() && play.isAttachedTo(videoView),
            buffering = play.isBuffering(),
            error = play.isError()
        )
        // The picture hides only once frames flow. While playing and buffering, the picture and
        // spinner show and the play sign is gone. While playing and not buffering, only the video
        // shows. INVISIBLE keeps the picture's layout space.
        thumbView?.visibility = if (newState.playing && !newState.buffering) View.INVISIBLE else View.VISIBLE
        playView?.visibility = if (newState.playing || newState.error) View.GONE else View.VISIBLE
        progressView?.visibility = if (newState.playing && newState.buffering) View.VISIBLE else View.GONE
        // The old state is taken before it is overwritten, so the listener gets both states.
        val saved = state
        state = newState
        listener?.applyStateChange(saved, newState)
    }

    override fun getVideoConfig(): AutoPlayConfig = config

    override fun getVideoView(): VideoTextureView? = videoView

    override fun onViewDetached(view: View) {
        // prepare is called only when the player is attached to this row's view; a player showing
        // elsewhere is left alone.
        autoPlay?.takeIf { it.isAttachedTo(videoView) }?.prepare()
        update()
    }

    /**
     * The focus flag itself is not read; the player's flags decide what shows.
     */
    override fun setVideoFocused(focused: Boolean) = update()
}
