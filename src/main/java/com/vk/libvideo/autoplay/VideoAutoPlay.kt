/*
 * Drives one video's playback through a pooled player. obtainPlayer borrows the player from
 * PlayerFactory under the video's unique key, and onReassignSource pushes the stored speed, mute
 * and view onto whatever player it is handed. Calls such as bind, play, pause, stop and release
 * move autoPlayState; the player's StateListener callbacks move it too and pass each event to the
 * listener set. The texture view is held weakly and reattached whenever a new player arrives. The
 * pool's detach callback drops the player and returns the state to IDLE, so the next play borrows
 * one again.
 */
package com.vk.libvideo.autoplay

import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.common.VideoFile
import com.vk.libvideo.VideoTracker
import com.vk.libvideo.VideoUtils
import com.vk.libvideo.ad.AdState
import com.vk.media.player.ExoPlayerBase
import com.vk.media.player.PlayerFactory
import com.vk.media.player.StateListener
import com.vk.media.player.k.PlayerUtils
import com.vk.media.player.video.VideoFileSource
import com.vk.media.player.video.view.VideoTextureView
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The autoplay of one video (one per video, see AutoPlayInstanceHolder): it keeps the video's
 * player, the view the player draws into, the quality, speed and sound chosen for it, and tells its
 * listeners (lists, dialogs) what the player does.
 *
 * Positions and durations are in milliseconds. Quality codes are VideoUtils' (-2 HLS, 2 240p ... 8
 * 2160p); -1 means the quality chosen for the connection (VideoUtils.getVideoQuality).
 */
class VideoAutoPlay(videoFile: VideoFile) : AutoPlay {

    /**
     * obtainPlayer moves IDLE or RELEASED to PREPARED; play sets PLAY; pausePlayer turns PLAY into
     * PAUSE; completion without repeat gives END; a player error gives ERROR; release gives
     * RELEASED. stop returns to PREPARED, and the pool's detach callback returns to IDLE.
     */
    enum class AutoPlayState { IDLE, PREPARED, PLAY, PAUSE, END, ERROR, RELEASED }

    /** A video with the source to play it from and whether an ad goes with it. */
    data class SourceAdState(val videoFile: VideoFile, val source: VideoFileSource, val adState: AdState)

    private var videoFile: VideoFile = videoFile
    private var referrer: String = ""
    private var trackCode: String? = videoFile.trackCode
    private var autoPlayKey: String? = null
    private var config: AutoPlayConfig = AutoPlayConfig.DEFAULT
    /**
     * A copy-on-write set, so a listener may add or remove listeners while an event is being
     * delivered, and a listener added twice is told only once.
     */
    private val listeners = CopyOnWriteArraySet<VideoUIEventListener>()
    private var tracker: VideoTracker? = null

    private var player: ExoPlayerBase? = null
    /**
     * Held weakly, so this autoplay does not keep a list item's view alive after the list drops
     * it; isAttached then turns false by itself.
     */
    var textureViewReference: WeakReference<VideoTextureView>? = null
        private set
    var autoPlayState = AutoPlayState.IDLE

    /**
     * -1 until setQuality stores a code; getQuality resolves it through VideoUtils on every call,
     * so the automatic choice can change between calls.
     */
    private var quality = -1
    private var speed = 1f
    private var muted = false
    private var autoReplay = false
    private var buffering = false
    private var seeking = false
    private var bufferedPercent = 0
    /**
     * The video file gives seconds, so a 95-second video starts at 95000 ms until the player
     * reports its own duration.
     */
    private var duration = videoFile.duration * 1000
    private var startedOnce = false

    private val stateListener = object : StateListener {
        override fun onBufferingStart(player: ExoPlayerBase) {
            buffering = true
            listeners.forEach { it.onAutoPlayBuffering(this@VideoAutoPlay) }
        }

        override fun onBufferingEnd(player: ExoPlayerBase) {
            buffering = false
            // seekToTime sets seeking, and only this callback clears it, once the player finishes
            // buffering after the seek.
            seeking = false
            listeners.forEach { it.onAutoPlayReady(this@VideoAutoPlay) }
        }

        override fun onBufferingUpdate(player: ExoPlayerBase, percent: Int) {
            bufferedPercent = percent
        }

        override fun onPositionUpdate(player: ExoPlayerBase, position: Int, duration: Int) {
            // A zero or negative duration from the player is ignored and the last known one kept,
            // so progress listeners never get 0 as the total.
            if (duration > 0) this@VideoAutoPlay.duration = duration
            listeners.forEach { it.onAutoPlayProgress(this@VideoAutoPlay, position, this@VideoAutoPlay.duration) }
        }

        override fun onCompletion() {
            listeners.forEach { it.onAutoPlayCompleted(this@VideoAutoPlay) }
            // Repeating calls restart, which seeks to 0 and plays. While the state is PLAY, play
            // reports onAutoPlayStarted again rather than a resume.
            if (autoReplay || config.canRepeat) {
                restart()
            } else {
                autoPlayState = AutoPlayState.END
                listeners.forEach { it.onAutoPlayFinished(this@VideoAutoPlay) }
            }
        }

        override fun onError(player: ExoPlayerBase, code: Int) {
            // ERROR lasts until refresh swaps the source and resets the state to IDLE; isReady and
            // isError read it meanwhile.
            autoPlayState = AutoPlayState.ERROR
            buffering = false
            // Listeners get the message resource first and the state change second, both with the
            // raw player code.
            listeners.forEach { it.onAutoPlayMessage(this@VideoAutoPlay, VideoUtils.getErrorMessageRes(code), code) }
            listeners.forEach { it.onAutoPlayStateChanged(this@VideoAutoPlay, code) }
        }
    }

    fun getVideoFile(): VideoFile = videoFile

    /** A newer copy of the same video (its counters, flags); the stream in play stays. */
    fun setVideo(videoFile: VideoFile) {
        this.videoFile = videoFile
        // Once a player exists, its reported duration wins, so a newer file updates duration only
        // while no player is held.
        if (videoFile.duration > 0 && player == null) duration = videoFile.duration * 1000
    }

    /** Takes a new copy of the video as the list got it, with its track code. */
    fun setParams(videoFile: VideoFile) {
        setVideo(videoFile)
        // A file without a track code keeps the one already stored.
        trackCode = videoFile.trackCode ?: trackCode
    }

    /** After an error or a release the video may be played again from its start. */
    fun refresh() {
        if (autoPlayState == AutoPlayState.ERROR || autoPlayState == AutoPlayState.RELEASED) {
            // Only ERROR swaps in a fresh source, which starts at 0. After a release the player is
            // null, and the IDLE state lets the next obtainPlayer borrow a new one.
            if (autoPlayState == AutoPlayState.ERROR) player?.changeSource(createSource())
            autoPlayState = AutoPlayState.IDLE
        }
    }

    fun getReferrer(): String = referrer

    fun setReferrer(referrer: String) {
        this.referrer = referrer
    }

    fun getTrackCode(): String = trackCode ?: ""

    fun setTrackCode(trackCode: String?) {
        this.trackCode = trackCode
    }

    /**
     * -1 resolves to VideoUtils' choice for this file; any stored code is returned as it is.
     */
    fun getQuality(): Int = if (quality == -1) VideoUtils.getVideoQuality(videoFile) else quality

    /** Plays the video in another quality from where it is now, keeping whether it plays. */
    fun setQuality(quality: Int) {
        // Asking for the quality already in use only pins it: if -1 resolves to 5, setQuality(5)
        // stores 5 and keeps the current source.
        if (quality == getQuality() && player != null) {
            this.quality = quality
            return
        }
        this.quality = quality
        // Without a player the code is only stored, and the next obtainPlayer builds its source
        // with it.
        val player = player ?: return
        // Position and playing state are read before changeSource replaces the stream, so the new
        // stream starts at that point and plays only if the old one was playing.
        val position = player.getPosition()
        val playing = autoPlayState == AutoPlayState.PLAY
        player.changeSource(createSource(position))
        if (playing) player.play()
    }

    /** The source of the chosen quality, played through the video cache unless it is HLS (-2, a live's too); it starts at startAt ms. */
    private fun createSource(startAt: Long = 0L): VideoFileSource {
        val quality = getQuality()
        // cacheable is false only for code -2; launchTime carries the start position in
        // milliseconds.
        return VideoUtils.createVideoSource(videoFile, VideoUtils.getQualityUrl(videoFile, quality), quality, cacheable = quality != -2, launchTime = startAt)
    }

    /**
     * The player of this video: taken from the pool (PlayerFactory, under the video's key) and
     * given the source when there is none yet; null when the pool has none to give (a weak call,
     * or all of its players play). The pool may hand the player to another video later: its
     * detach callback then lets this video know.
     */
    private fun obtainPlayer(weak: Boolean = false): ExoPlayerBase? {
        // A held player is reused as it is, so the key, detach callback and state set-up below run
        // only when a new player is borrowed.
        player?.let { return it }
        val pooled = PlayerFactory.instance.preparePoolPlayer(videoFile.uniqueKey(), createSource(), stateListener, weak) {
            onReassignSource(it)
        } ?: return null
        pooled.setDetachCallback {
            // The identity check ignores a late callback for a player this video has already
            // replaced.
            if (player === pooled) {
                player = null
                // A released video stays RELEASED; any other state becomes IDLE, so the next play
                // borrows again.
                if (autoPlayState != AutoPlayState.RELEASED) autoPlayState = AutoPlayState.IDLE
            }
        }
        onReassignSource(pooled)
        // A fresh player moves only IDLE or RELEASED to PREPARED; other states are kept.
        if (autoPlayState == AutoPlayState.IDLE || autoPlayState == AutoPlayState.RELEASED) {
            autoPlayState = AutoPlayState.PREPARED
        }
        return pooled
    }

    /** Lets the view show this video's player, and no other pooled player. */
    private fun attachView(view: VideoTextureView) {
        // The view is remembered even when no player is available, so onReassignSource attaches it
        // when a player is handed over later.
        textureViewReference = WeakReference(view)
        obtainPlayer()?.let {
            // The view is first taken from any other pooled player, so two players never draw into
            // the same texture view.
            PlayerFactory.instance.clearViewFromOthers(view, it)
            it.setTextureView(view)
        }
    }

    /** A player was given to this video: it reports to this video and plays with its settings. */
    fun onReassignSource(player: ExoPlayerBase) {
        this.player = player
        player.setStateListener(stateListener)
        player.setPlaybackSpeed(speed)
        player.setMuted(isMuted())
        // A remembered view that still exists is attached to the newly given player.
        textureViewReference?.get()?.let { player.setTextureView(it) }
    }

    override fun addListener(videoUIEventListener: VideoUIEventListener) {
        listeners.add(videoUIEventListener)
    }

    override fun removeListener(videoUIEventListener: VideoUIEventListener) {
        listeners.remove(videoUIEventListener)
    }

    override fun getBufferedPercent(): Int = bufferedPercent

    override fun getPlayer(): ExoPlayerBase? = player

    /**
     * Milliseconds narrowed to Int; 0 while no player is held.
     */
    override fun getPosition(): Int = player?.getPosition()?.toInt() ?: 0

    override fun getDuration(): Int = duration

    override fun getTracker(): VideoTracker? = tracker

    override fun getSpeed(): Float = speed

    override fun setSpeed(speed: Float) {
        this.speed = speed
        player?.setPlaybackSpeed(speed)
    }

    override fun isLive(): Boolean = videoFile.isLive()

    /**
     * Fullscreen fits the whole frame in the view; inline crops the frame to fill the view.
     */
    override fun getScaleType(): PlayerUtils.ScaleType =
        if (config.fullscreen) PlayerUtils.ScaleType.FIT else PlayerUtils.ScaleType.CROP

    override fun setAutoPlayKey(key: String?) {
        autoPlayKey = key
    }

    override fun setConfig(autoPlayConfig: AutoPlayConfig) {
        config = autoPlayConfig
    }

    /**
     * False both after detach and after the weakly held view has been collected.
     */
    override fun isAttached(): Boolean = textureViewReference?.get() != null

    override fun isAttachedTo(videoTextureView: VideoTextureView?): Boolean =
        videoTextureView != null && textureViewReference?.get() === videoTextureView

    /**
     * The item's config, the file's own flag and the global setting must all allow it.
     */
    override fun isAutoPlayEnabled(): Boolean = canAutoPlay() && isAllowedBySettings()

    /** The item's config lets it start by itself and the video can play in a list. */
    override fun canAutoPlay(): Boolean = config.autoPlay && videoFile.isAutoPlayable()

    override fun isAllowedBySettings(): Boolean = PlaySettings.INSTANCE.canAutoPlay()

    override fun applyConfig(autoPlayConfig: AutoPlayConfig) = setConfig(autoPlayConfig)

    override fun isPreloaded(): Boolean = player != null

    /** Videos here play only in the foreground. */
    override fun isBackgroundPlayback(): Boolean = false

    /**
     * Ready means a player is held, nothing is buffering, and the state is neither ERROR nor
     * RELEASED.
     */
    override fun isReady(): Boolean = player != null && !buffering && !isError() && autoPlayState != AutoPlayState.RELEASED

    /** Makes the player and lets it load the start of the video without playing. */
    override fun preload(weak: Boolean) {
        // weak is passed to the pool, which may then give no player; the result is dropped either
        // way.
        obtainPlayer(weak)
    }

    override fun prepareToPlay() {
        obtainPlayer()
    }

    override fun isBuffering(): Boolean = buffering

    override fun isFinished(): Boolean = autoPlayState == AutoPlayState.END

    override fun isEnded(): Boolean = autoPlayState == AutoPlayState.END

    override fun isFullscreen(): Boolean = config.fullscreen

    override fun isError(): Boolean = autoPlayState == AutoPlayState.ERROR

    /** Muted here, or a list's inline player while the feed's sound is off (PlaySettings' flag: "mute in feed"). */
    override fun isMuted(): Boolean =
        muted || (config.playerType == VideoTracker.PlayerType.INLINE && PlaySettings.INSTANCE.isEnabled())

    override fun isPaused(): Boolean = autoPlayState == AutoPlayState.PAUSE

    override fun isPlaying(): Boolean = autoPlayState == AutoPlayState.PLAY

    /**
     * No playback of the video has begun on a player: released, never prepared, or only made
     * ready (preloaded). The lists' strategies take such a video to play.
     */
    override fun isReleased(): Boolean =
        autoPlayState == AutoPlayState.RELEASED || autoPlayState == AutoPlayState.IDLE || autoPlayState == AutoPlayState.PREPARED

    override fun isSeeking(): Boolean = seeking

    override fun isPrepared(): Boolean = player != null && autoPlayState != AutoPlayState.RELEASED

    /**
     * release clears startedOnce, so a released video does not count as started until play runs
     * again.
     */
    override fun isStarted(): Boolean = startedOnce && (autoPlayState == AutoPlayState.PLAY || autoPlayState == AutoPlayState.PAUSE)

    override fun hasAudio(): Boolean = true

    /** Nothing here pauses for the user (the player view's controls are not in the build). */
    override fun isPausedByUser(): Boolean = false

    /** Attaches the view remembered last (after the player was handed to another and back). */
    override fun attach() {
        // With no remembered view, nothing happens and listeners are not told.
        textureViewReference?.get()?.let { view ->
            player?.setTextureView(view)
            listeners.forEach { it.onAutoPlayAttached(this) }
        }
    }

    /** Shows this video in the view (a dialog's player view) with that view's config. */
    fun attach(key: String, view: VideoTextureView, config: AutoPlayConfig) {
        autoPlayKey = key
        this.config = config
        attachView(view)
        listeners.forEach { it.onAutoPlayAttached(this) }
    }

    override fun detach() {
        player?.setTextureView(null as VideoTextureView?)
        // Clearing the reference also stops onReassignSource from reattaching this view to a later
        // player.
        textureViewReference = null
    }

    /** Lets go of the view when it is the one this video draws into. */
    fun detach(view: VideoTextureView?) {
        // Only the current view detaches, so a recycled view passed in for another video leaves
        // this video's view untouched.
        if (view != null && isAttachedTo(view)) detach()
    }

    override fun restart() {
        // Without a player the seek is dropped, and play then borrows one.
        seekTo(0)
        play()
    }

    override fun startPlayback(key: String, videoTextureView: VideoTextureView, autoPlayConfig: AutoPlayConfig) {
        startPlayback(key, videoTextureView, null, autoPlayConfig)
    }

    override fun startPlayback(
        key: String,
        videoTextureView: VideoTextureView,
        viewHolder: RecyclerView.ViewHolder?,
        autoPlayConfig: AutoPlayConfig
    ) {
        bind(key, videoTextureView, viewHolder, autoPlayConfig)
        play()
    }

    /** Shows this video in the list item's view and makes it the video playing now. */
    override fun bind(key: String, videoTextureView: VideoTextureView, viewHolder: RecyclerView.ViewHolder?, autoPlayConfig: AutoPlayConfig) {
        autoPlayKey = key
        config = autoPlayConfig
        attachView(videoTextureView)
        // The holder gets a new AutoPlayNow record on every bind, with the item's view holder when
        // there is one.
        AutoPlayInstanceHolder.instance.setPlayingNow(AutoPlayNow(this, autoPlayConfig, videoTextureView, viewHolder))
        listeners.forEach { it.onAutoPlayAttached(this) }
    }

    /** As startPlayback (forcing makes no difference while nothing pauses for the user). */
    override fun startPlaybackForced(key: String, videoTextureView: VideoTextureView, autoPlayConfig: AutoPlayConfig, force: Boolean) {
        startPlayback(key, videoTextureView, null, autoPlayConfig)
    }

    override fun setMuted(muted: Boolean) {
        this.muted = muted
        // The player gets the combined mute, so an inline player stays muted while the feed's
        // sound is off, even after setMuted(false).
        player?.setMuted(isMuted())
    }

    override fun mute() = setMuted(true)

    /**
     * Volume is all or nothing here: 0 when muted, otherwise 100.
     */
    override fun getVolume(): Int = if (isMuted()) 0 else 100

    /** The player's loudness, 0 to 1 (a fading dialog turns it down). */
    fun setVolume(volume: Float) {
        // The value is clamped, so 1.5 plays at 1 and -0.2 at 0, and while muted it is 0. Without
        // a player nothing is set.
        player?.player?.volume = if (isMuted()) 0f else volume.coerceIn(0f, 1f)
    }

    /** Attached to a view and not released: the video is on a screen. */
    fun isActive(): Boolean = isAttached() && autoPlayState != AutoPlayState.RELEASED

    /** Plays now, or stays ready and paused. */
    fun setPlayWhenReady(playWhenReady: Boolean) = if (playWhenReady) play() else pause()

    /** Stops and goes back to the start. */
    override fun stop() {
        // PREPARED rather than PAUSE means the next play reports a start, not a resume.
        player?.pause()
        player?.seekTo(0)
        autoPlayState = AutoPlayState.PREPARED
    }

    /** Gives the player back to the pool, which releases it. */
    override fun release() {
        val key = videoFile.uniqueKey()
        // If the pool still lists this player under the video's key, the pool removes it;
        // otherwise the player is released directly.
        player?.let { if (PlayerFactory.instance.getPlayer(key) === it) PlayerFactory.instance.removePlayer(key) else it.release() }
        player = null
        autoPlayState = AutoPlayState.RELEASED
        // Cleared so that the next play counts as a fresh start.
        startedOnce = false
        listeners.forEach { it.onAutoPlayReleased(this) }
    }

    override fun pause() = pausePlayer()

    private fun pausePlayer() {
        // Only a playing video pauses; in any other state the call does nothing and no listener
        // hears of it.
        if (autoPlayState == AutoPlayState.PLAY) {
            player?.pause()
            autoPlayState = AutoPlayState.PAUSE
            listeners.forEach { it.onAutoPlayPaused(this) }
        }
    }

    override fun play() {
        // When the pool has no player, the call does nothing and listeners are not told.
        val player = obtainPlayer() ?: return
        // A finished video starts again from 0 instead of staying at its end.
        if (autoPlayState == AutoPlayState.END) player.seekTo(0)
        player.setMuted(isMuted())
        player.play()
        // Read before the state is overwritten: PAUSE after an earlier start reports a resume,
        // while PREPARED, END or IDLE report a start.
        val resumed = startedOnce && autoPlayState == AutoPlayState.PAUSE
        autoPlayState = AutoPlayState.PLAY
        if (resumed) {
            listeners.forEach { it.onAutoPlayResumed(this) }
        } else {
            startedOnce = true
            listeners.forEach { it.onAutoPlayStarted(this) }
        }
    }

    /** Made ready to play (the list's video that stops playing): paused, not by the user; a video let go stays so. */
    override fun prepare() {
        // obtainPlayer would move RELEASED to PREPARED, so this early return keeps a released
        // video from borrowing a player here.
        if (autoPlayState == AutoPlayState.RELEASED) return
        obtainPlayer()
        pausePlayer()
    }

    override fun resume() = play()

    override fun seekTo(position: Int) = seekToTime(position.toLong())

    override fun seekToTime(timeMs: Long) {
        // With no player there is no seek and no onAutoPlaySeek event.
        val player = player ?: return
        seeking = true
        player.seekTo(timeMs)
        listeners.forEach { it.onAutoPlaySeek(this, timeMs.toInt(), duration) }
    }

    override fun setAutoReplay(autoReplay: Boolean) {
        this.autoReplay = autoReplay
    }

    override fun isAutoReplay(): Boolean = autoReplay

    /**
     * isShown is true only when the view and its whole chain of parents are visible.
     */
    override fun isVisible(): Boolean = textureViewReference?.get()?.isShown == true

    override fun getVideoWidth(): Int = videoFile.width

    override fun toString() = "VideoAutoPlay(${videoFile.uniqueKey()}, state=$autoPlayState)"
}
