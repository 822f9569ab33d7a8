/*
 * Ties the message list to the shared video autoplay: attach registers a VideoRecyclerViewHelper
 * as the list's scroll listener, and the helper asks provider for each position's autoplay, which
 * autoPlayOf derives from the adapter's attach. Every video part gets a Controls from createPlayer
 * or createRestrictedPlayer. Each Controls adds itself to controls, listens to the VideoAutoPlay
 * it was last bound to, and redraws its views from that player's state on every callback.
 * recyclerView, helper and identifier are shared by provider and all Controls. onDestroy unhooks
 * the helper and releases every Controls, so none keeps listening afterwards.
 */
package com.vk.im.ui.lazy

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.text.Cue
import com.vk.bridges.VideoBridge
import com.vk.core.util.DurationFormatter
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.libvideo.VideoUI
import com.vk.libvideo.ad.AdBannerData
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.autoplay.AutoPlayProvider
import com.vk.libvideo.autoplay.PlaySettings
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.VideoRecyclerViewHelper
import com.vk.libvideo.autoplay.VideoUIEventListener
import com.vk.libvideo.ui.ActionLinkView
import com.vk.libvideo.ui.VideoRestrictionView
import com.vk.media.player.video.view.VideoTextureView

/**
 * The message list's video autoplay: each video part's controls show the video's [VideoAutoPlay] (one a
 * video, AutoPlayInstanceHolder) on the part's surface, and the list's [VideoRecyclerViewHelper] plays the
 * video nearest the middle of the screen by itself, as a list's inline player (muted while the feed's sound
 * is off, PlaySettings), while the chat is shown. A tap opens the video in the full-screen player.
 * The list's rows give their attaches through the adapter ([VideoAutoPlayer.AttachProvider]); GIF documents
 * carry no video file here and stay still.
 */
class VideoAutoPlayerImpl(private val context: Context) : VideoAutoPlayer {

    /**
     * Read by provider, by attachAt and by each Controls' post; while it is null the provider
     * reports no items and no attaches.
     */
    private var recyclerView: RecyclerView? = null
    private var helper: VideoRecyclerViewHelper? = null
    /**
     * Used as the autoplay key for every position and as the playback key in play and replay;
     * those two use KEY instead when it is null.
     */
    private var identifier: String? = null
    /**
     * Every live Controls, added in its init block and removed by release; stopAll and onDestroy
     * walk it.
     */
    private val controls = ArrayList<Controls>()

    private val provider = object : AutoPlayProvider {
        // Null unless the adapter implements AttachProvider and the row holds an autoplayable
        // AttachVideo, so other rows never autoplay.
        override fun getAutoPlay(position: Int): AutoPlay? = autoPlayOf(attachAt(position))

        // The same key for every position: the list's identifier, null until setIdentifier sets
        // it.
        override fun getAutoPlayKey(position: Int): String? = identifier

        // Zero when no list or adapter is set, which leaves the helper nothing to play.
        override fun getItemCount(): Int = recyclerView?.adapter?.itemCount ?: 0

        override fun getRecyclerView(): RecyclerView? = this@VideoAutoPlayerImpl.recyclerView

        override fun getVisiblePosition(): Int = 0
    }

    private fun attachAt(position: Int): Attach? = (recyclerView?.adapter as? VideoAutoPlayer.AttachProvider)?.getAttach(position)

    /**
     * Returns null for any attach that is not an AttachVideo, for a video without a file, and for
     * a file that is not autoplayable; otherwise the holder hands out the autoplay for that file.
     */
    private fun autoPlayOf(attach: Attach?): VideoAutoPlay? {
        val file = (attach as? AttachVideo)?.videoFile ?: return null
        return if (file.isAutoPlayable()) AutoPlayInstanceHolder.instance.obtainAutoPlay(file) else null
    }

    /**
     * Document previews get no replay and no sound view, so update leaves those untouched for
     * them.
     */
    override fun createPlayer(
        videoTextureView: VideoTextureView,
        controls: View,
        view: View,
        restartView: View,
        videoDuration: View,
        audioStateContainer: ViewGroup,
        radius: Float
    ): VideoAutoPlayer.PlayerControls =
        // as MsgPartDocPreviewHolder passes them: the picture, the play sign, the error, the length, the row
        Controls(videoTextureView, preview = controls, play = view, replay = null, error = restartView, duration = videoDuration, sound = null)

    override fun createRestrictedPlayer(
        videoTextureView: VideoTextureView,
        playerContainer: View,
        restrictionContainer: ViewGroup?,
        restrictionPlay: View?,
        restrictionBlur: View?,
        restrictionTextBlur: View?,
        restrictionAction: View?,
        restrictionText: View?,
        restrictionGoToEvent: View?,
        actionLinkView: ActionLinkView?,
        overlay: ViewGroup?,
        textOverlay: VideoRestrictionView?,
        radiusPx: Float
    ): VideoAutoPlayer.PlayerControls =
        // as MsgPartVideoHolder passes them: the picture, the live badge, play, replay, the error, the
        // length, the viewers, the sound button, the action link, the part, its restriction
        Controls(videoTextureView, preview = playerContainer, play = restrictionPlay, replay = restrictionBlur,
            error = restrictionTextBlur, duration = restrictionAction, sound = restrictionGoToEvent)

    /**
     * Each Controls pauses only a player attached to its own surface, so a Controls whose video
     * shows in another part does nothing.
     */
    override fun stopAll() {
        controls.forEach { it.pause() }
    }

    override fun onPause() {
        helper?.onActivityPaused()
    }

    override fun onResume() {
        helper?.onActivityResumed()
    }

    override fun onDestroy() {
        // The helper is taken off the list before it is destroyed, so no later scroll reaches a
        // destroyed helper.
        recyclerView?.let { list -> helper?.let { list.removeOnScrollListener(it) } }
        helper?.onDestroy()
        helper = null
        // Iterates a copy because release removes the Controls from controls, which would break
        // iteration over the list itself.
        controls.toList().forEach { it.release() }
    }

    override fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        helper?.reattachListener()
    }

    override fun setIdentifier(identifier: String?) {
        this.identifier = identifier
    }

    override fun attach(context: Context, recyclerView: RecyclerView) {
        // The field is set before the helper is built, since provider reads it whenever the helper
        // asks for items or the list.
        this.recyclerView = recyclerView
        val helper = VideoRecyclerViewHelper(context, provider)
        recyclerView.addOnScrollListener(helper)
        this.helper = helper
    }

    /** One video part's player: its video on the part's surface, and the part's views following its state. */
    private inner class Controls(
        private val videoView: VideoTextureView,
        private val preview: View?,
        private val play: View?,
        private val replay: View?,
        private val error: View?,
        private val duration: View?,
        private val sound: View?
    ) : VideoAutoPlayer.PlayerControls, VideoUIEventListener {

        /**
         * The player this part shows; null until playAttach binds an autoplayable video, and while
         * null update returns without touching the views.
         */
        private var autoPlay: VideoAutoPlay? = null

        private val ui = object : VideoUI {
            override fun getVideoConfig(): AutoPlayConfig = AutoPlayConfig.DEFAULT

            override fun getVideoView(): VideoTextureView = videoView

            override fun onViewDetached(view: View) {
                autoPlay?.takeIf { it.isAttachedTo(videoView) }?.prepare()
                update()
            }

            override fun setVideoFocused(focused: Boolean) = update()
        }

        init {
            // Registers with the outer list at construction, so stopAll and onDestroy reach every
            // part created by either factory method.
            controls += this
        }

        override fun getVideoUi(): VideoUI = ui

        override fun playAttach(position: Int, attach: Attach) {
            val next = autoPlayOf(attach)
            // Rebinding to the same instance keeps the listener as it is, so callbacks are not
            // doubled; a different player first has this part's listener and surface taken off the
            // old one.
            if (next !== autoPlay) {
                autoPlay?.removeListener(this)
                autoPlay?.detach(videoView)
                next?.addListener(this)
            }
            // A null next is stored too, after which update leaves the views as the previous bind
            // left them.
            autoPlay = next
            update()
            // the list chooses its video again once the bound rows are laid out (new messages come without a scroll)
            recyclerView?.post { helper?.onVisibilityChanged() }
        }

        override fun play() {
            autoPlay?.startPlayback(identifier ?: KEY, videoView, AutoPlayConfig.DEFAULT)
        }

        override fun replay() {
            val play = autoPlay ?: return
            // Binds the player to this surface before restarting, so a video that finished here or
            // was last shown in another part restarts on this one.
            play.bind(identifier ?: KEY, videoView, null, AutoPlayConfig.DEFAULT)
            play.restart()
        }

        /** Opens the video in the full-screen player, from where it is now. */
        override fun onVideoClick() {
            val play = autoPlay ?: return
            VideoBridge.get().openVideo(videoView.context, play.getVideoFile(), REF, play.getPosition().toLong())
        }

        /** The sound of the lists' videos on or off (PlaySettings' "mute in feed"). */
        override fun toggleSound() {
            val play = autoPlay ?: return
            PlaySettings.INSTANCE.setEnabled(!play.isMuted())
            play.setMuted(false)
            update()
        }

        /** The messages' videos carry no action link here (VideoFile has none). */
        override fun openActionLink() {}

        override fun onVideoFinished() = update()

        override fun pause() {
            // Only a player attached to this surface is paused, since the same instance may be
            // bound to another part that shows it.
            autoPlay?.takeIf { it.isAttachedTo(videoView) }?.pause()
        }

        override fun stop() {
            autoPlay?.takeIf { it.isAttachedTo(videoView) }?.stop()
            update()
        }

        override fun release() {
            autoPlay?.removeListener(this)
            autoPlay?.detach(videoView)
            autoPlay = null
            controls -= this
        }

        /**
         * A player attached here and playing without buffering hides the preview, play, replay and
         * error views. A finished one shows preview and replay and keeps play gone. A player
         * attached to another surface makes here false, so preview and play show, replay and error
         * hide, and the full length is displayed.
         */
        private fun update() {
            val play = autoPlay ?: return
            val here = play.isAttachedTo(videoView)
            val playing = here && play.isPlaying()
            preview?.visibility = if (playing && !play.isBuffering()) View.INVISIBLE else View.VISIBLE
            this.play?.visibility = if (playing || (here && (play.isFinished() || play.isError()))) View.GONE else View.VISIBLE
            replay?.visibility = if (here && play.isFinished()) View.VISIBLE else View.GONE
            error?.visibility = if (here && play.isError()) View.VISIBLE else View.GONE
            sound?.isActivated = !play.isMuted()
            // The time left is written here only before playback starts or while the video plays
            // elsewhere; during playback onAutoPlayProgress writes it.
            if (!here || !play.isStarted()) showTimeLeft(play.getDuration(), 0)
        }

        /** The video's time left (its whole length before it plays). */
        private fun showTimeLeft(duration: Int, position: Int) {
            (this.duration as? TextView)?.text = DurationFormatter(videoView.context).format(maxOf(0, duration - position) / 1000)
        }

        override fun onAutoPlayAttached(play: AutoPlay) = update()
        override fun onAutoPlayBuffering(play: AutoPlay) = update()
        override fun onAdBannerLoaded(ad: AdBannerData) {}
        override fun onAdBannerTouched(bannerData: AdBannerData, dx: Float, dy: Float, clickedOnVideo: Boolean, duration: Int?) {}
        override fun onAutoPlayCompleted(play: AutoPlay) = update()
        override fun onAutoPlayFinished(play: AutoPlay) = update()
        override fun onAutoPlayMessage(play: AutoPlay, messageRes: Int, value: Int) = update()
        override fun onAutoPlayPaused(play: AutoPlay) = update()
        override fun onAutoPlayProgress(play: AutoPlay, position: Int, duration: Int) {
            // Only progress from a player attached here updates the text. For example, duration
            // 95000 and position 30000 show 65 after integer division by 1000, and a position past
            // the duration shows 0.
            if ((play as? VideoAutoPlay)?.isAttachedTo(videoView) == true) showTimeLeft(duration, position)
        }
        override fun onAutoPlayReady(play: AutoPlay) = update()
        override fun onAutoPlayReleased(play: AutoPlay) = update()
        override fun onAutoPlayResumed(play: AutoPlay) = update()
        override fun onAutoPlaySeek(play: AutoPlay, position: Int, duration: Int) {}
        override fun onAutoPlayStarted(play: AutoPlay) = update()
        override fun onAutoPlayStateChanged(play: AutoPlay, state: Int) = update()
        override fun onCues(cues: MutableList<Cue>) {}
        override fun onUiHidden() {}
    }

    private companion object {
        /**
         * Playback and autoplay key used when no identifier has been set.
         */
        const val KEY = "im_msg_list"
        /**
         * The referrer passed to the full-screen player in onVideoClick.
         */
        const val REF = "im"
    }
}
