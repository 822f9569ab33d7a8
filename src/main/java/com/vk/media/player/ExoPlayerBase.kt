/*
 * Wraps one player at a time. Each call to changeSource releases the old player and builds a new
 * one, then reapplies the remembered volume, speed and text output, so those settings survive a
 * change of source. The bandwidth meter, the adaptive selection factory and the track selector are
 * built once and shared by every player this instance creates. Media sources are chosen by source
 * kind: an ExoVideoSource builds its own, and a VideoFileSource loads as HLS or progressive media,
 * reading through the cache when allowed. Subclasses own the texture view, and release frees the
 * view before the player.
 */
package com.vk.media.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.util.Pair
import android.util.SparseArray
import android.view.TextureView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.vk.media.logging.Logger
import com.vk.media.player.exo.ExoAdaptiveVideoSelection
import com.vk.media.player.exo.VKExoPlayer
import com.vk.media.player.video.ExoVideoSource
import com.vk.media.player.video.VideoSource
import com.vk.media.player.video.VideoFileSource
import com.vk.media.player.video.view.VideoTextureView
import com.vk.mediastore.MediaStorage
import com.vk.mediastore.a.VideoCacheKeyProvider

/**
 * A player of one source at a time on ExoPlayer, drawing into a texture view that the subclass
 * attaches (with or without a GL renderer in between); its state goes to the state listener.
 */
abstract class ExoPlayerBase(val context: Context, source: VideoSource?) : TextureView.SurfaceTextureListener {

    /**
     * Set by changeSource and by setSource. Only changeSource also rebuilds the player.
     */
    private var source: VideoSource? = null
    private var listener: StateListener? = null
    private var detachCallback: (() -> Unit)? = null
    private var textOutput: TextOutput? = null
    /**
     * Remembered so that each player built in changeSource starts with the same speed and mute
     * state.
     */
    private var speed = 1f
    private var muted = false

    val logger = Logger()
    val logPrefix: String
        get() = "player=${hashCode()} source=$source"

    /** The text tracks of the source by group index: (language, track id). */
    val textTracks = SparseArray<Pair<String, String>>()
    /**
     * Null until a track is chosen, and null again after every change of source.
     */
    var selectedTextTrack: Int? = null
        private set

    val stateListener: StateListener?
        get() = listener

    val videoSource: VideoSource?
        get() = source

    /**
     * Built once and shared by every player this instance creates, so the bandwidth estimate
     * carries over from one source to the next.
     */
    private val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    private val selectionFactory = ExoAdaptiveVideoSelection.AdaptiveSelectionFactory(this, bandwidthMeter)
    private val trackSelector = DefaultTrackSelector(context, selectionFactory)
    /**
     * Bound to the main looper and handed to each new player.
     */
    protected val handler = Handler(Looper.getMainLooper())

    var player: VKExoPlayer? = null
        private set

    /**
     * Runs after every property above is initialised, so changeSource finds the meter, selector
     * and handler ready. Placed above them, it would see them uninitialised.
     */
    init {
        changeSource(source)
    }

    abstract fun setTextureView(view: VideoTextureView?)

    abstract fun getTextureView(): VideoTextureView?

    /** Lets go of the view's surface. */
    abstract fun releaseView()

    abstract fun detachView(view: VideoTextureView?)

    /** Detaches the view when this player draws into it. */
    fun detachTextureView(view: VideoTextureView) {
        // Compares by identity, so a view now drawn by another player is left alone.
        if (getTextureView() === view) {
            detachView(view)
        }
    }

    fun attachTextureView(view: VideoTextureView) {
        setTextureView(view)
    }

    open fun onPlayerError(error: Throwable?) {}

    fun setStateListener(listener: StateListener?) {
        this.listener = listener
    }

    fun getDetachCallback(): (() -> Unit)? = detachCallback

    fun setDetachCallback(callback: (() -> Unit)?) {
        detachCallback = callback
    }

    fun getSource(): VideoSource? = source

    /**
     * Replaces the remembered source without touching the player. The player keeps the old media
     * until reset or changeSource runs.
     */
    fun setSource(source: VideoSource?) {
        this.source = source
    }

    /** Plays another source from its start: the player is built anew for it, or dropped for none. */
    fun changeSource(source: VideoSource?) {
        this.source = source
        // The tracks belong to the old source, so the list and the choice are cleared first.
        textTracks.clear()
        selectedTextTrack = null
        // The old player is released before a new one is built, so the two never exist at once.
        // For a null source nothing is built, and player stays null.
        player?.release()
        player = null
        if (source == null) {
            return
        }
        val exo = VKExoPlayer(
            this,
            trackSelector,
            DefaultLoadControl(),
            selectionFactory,
            DefaultRenderersFactory(context),
            handler
        )
        // Settings changed while no player existed are applied here, so muted gives volume 0 and
        // speed 1.5 plays at 1.5x.
        exo.volume = if (muted) 0f else 1f
        exo.setPlaybackParameters(PlaybackParameters(speed))
        // Reattaches the remembered text output to the new player.
        textOutput?.let { exo.addTextOutput(it) }
        exo.setMediaSource(createMediaSource(source))
        exo.prepare()
        player = exo
        // A launchTime of 0 or less plays from the start; any larger value seeks there before
        // playback.
        if (source is VideoFileSource && source.launchTime > 0) {
            exo.seekToPosition(source.launchTime)
        }
    }

    /** Builds the player anew for the current source, which then plays again from its start. */
    fun reset() = changeSource(source)

    private fun createMediaSource(source: VideoSource): MediaSource = when (source) {
        is ExoVideoSource -> source.createMediaSource(context)
        is VideoFileSource -> {
            // A null url becomes an empty string, so Uri.parse always receives text.
            val uri = Uri.parse(source.url.orEmpty())
            var factory: DataSource.Factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "VKVideo"))
            // Only cacheable remote videos (type 1) read through the shared video cache, with the
            // network factory as its upstream. Local files and live streams load directly.
            if (source.cacheable && source.type == 1) {
                factory = CacheDataSource.Factory()
                    .setCache(MediaStorage.getVideoCache().cache)
                    .setCacheKeyFactory(VideoCacheKeyProvider())
                    .setUpstreamDataSourceFactory(factory)
            }
            val item = MediaItem.fromUri(uri)
            // Live sources are always HLS. Otherwise the url decides: a .m3u8 path goes to HLS,
            // and an .mp4 path goes to progressive loading.
            if (source.isLive || Util.inferContentType(uri) == com.google.android.exoplayer2.C.TYPE_HLS) {
                HlsMediaSource.Factory(factory).createMediaSource(item)
            } else {
                ProgressiveMediaSource.Factory(factory).createMediaSource(item)
            }
        }
    }

    fun setTextOutput(output: TextOutput?) {
        // The old output is detached first so that it receives no more cues. The new one is kept
        // for later players too.
        textOutput?.let { player?.removeTextOutput(it) }
        textOutput = output
        output?.let { player?.addTextOutput(it) }
    }

    fun selectTextTrack(index: Int) {
        // The choice is kept even when no player exists, but the next change of source clears it.
        selectedTextTrack = index
        player?.setVideoQuality(index)
    }

    fun play() {
        player?.play(false)
    }

    fun pause() {
        player?.pausePlayback()
    }

    fun seekTo(position: Long) {
        player?.seekToPosition(position)
    }

    /**
     * False when no player exists.
     */
    fun isPlaying(): Boolean = player?.isPlayingOrBuffering ?: false

    fun setMuted(muted: Boolean) {
        this.muted = muted
        player?.volume = if (muted) 0f else 1f
    }

    fun isMuted(): Boolean = muted

    fun setPlaybackSpeed(speed: Float) {
        this.speed = speed
        player?.setPlaybackParameters(PlaybackParameters(speed))
    }

    fun getPlaybackSpeed(): Float = speed

    fun setSpeed(speed: Float) = setPlaybackSpeed(speed)

    fun getSpeed(): Float = speed

    /** Plays the source over and over. */
    fun setLooping(looping: Boolean) {
        // Looping is not remembered, so a player built by a later changeSource does not inherit
        // it.
        player?.repeatMode = if (looping) com.google.android.exoplayer2.Player.REPEAT_MODE_ONE else com.google.android.exoplayer2.Player.REPEAT_MODE_OFF
    }

    /** The size of the decoded frames (0 x 0 before the first). */
    fun getVideoSize(): com.vk.media.player.k.PlayerUtils.VideoSize {
        val format = player?.videoFormat
        return com.vk.media.player.k.PlayerUtils.VideoSize(format?.width ?: 0, format?.height ?: 0)
    }

    /** The qualities (PlayerTypes levels) that the source's video tracks offer, best first. */
    fun getQualities(): List<Int> {
        // Empty until the track selector has mapped the source's tracks.
        val info = trackSelector.currentMappedTrackInfo ?: return emptyList()
        // The reverse-ordered set merges duplicates and puts the highest level first, so two
        // tracks of the same level give a single entry.
        val levels = sortedSetOf<Int>(Comparator.reverseOrder())
        for (renderer in 0 until info.rendererCount) {
            if (info.getRendererType(renderer) != com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO) continue
            val groups = info.getTrackGroups(renderer)
            for (g in 0 until groups.length) for (t in 0 until groups[g].length) {
                val format = groups[g].getFormat(t)
                val level = PlayerTypes.qualityForSize(format.width, format.height)
                // Only positive levels are kept.
                if (level > 0) levels.add(level)
            }
        }
        return levels.toList()
    }

    /** The text tracks of the source, by group index: (language, track id). */
    fun getSubtitles(): SparseArray<Pair<String, String>> = textTracks

    /** The chosen text track with its language and id, or null when subtitles are off. */
    fun getSelectedSubtitle(): Pair<Int, Pair<String, String>>? = selectedTextTrack?.let { i -> textTracks[i]?.let { Pair(i, it) } }

    /** Shows the text track [index]; -1 turns subtitles off. */
    fun selectSubtitle(index: Int) = selectTextTrack(index)

    /**
     * 0 when no player exists.
     */
    fun getPosition(): Long = player?.currentPosition ?: 0L

    /**
     * Frees the view first and then the player. A later changeSource can still build a new player.
     */
    fun release() {
        releaseView()
        player?.release()
        player = null
    }
}
