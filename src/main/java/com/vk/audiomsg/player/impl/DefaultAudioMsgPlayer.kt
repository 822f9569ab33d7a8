package com.vk.audiomsg.player.impl

import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgPlayerListener
import com.vk.audiomsg.player.AudioMsgPlayerPlugin
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.PrefetchTag
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.Speed
import com.vk.core.util.AppContextHolder
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The voice-message player on the device's MediaPlayer: the track's sound is streamed from its
 * address, or played from its file once [prefetch] downloaded it ([loadListener] hears of each
 * download); while it plays, its progress is told every [PROGRESS_MS]. The [plugins] are attached
 * once it is made. Its calls and its listeners are on the main thread.
 */
class DefaultAudioMsgPlayer(
    plugins: List<AudioMsgPlayerPlugin> = emptyList(),
    private val loadListener: AudioMsgLoadListener? = null
) : AudioMsgPlayer {

    /** Hears how each download of a track's sound went. */
    interface AudioMsgLoadListener {
        fun onAudioMsgLoadSuccess(source: Uri, file: File, bytes: Long, durationMs: Long, responseHttpCode: Int, responseHttpHeaderFrontend: String?)
        fun onAudioMsgLoadError(source: Uri, t: Throwable?)
    }

    private val loader = Executors.newSingleThreadExecutor { Thread(it, "audio-msg-prefetch").apply { isDaemon = true } }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<AudioMsgPlayerListener>()
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var source: Source? = null
    private var track: AudioMsgTrack? = null
    private var playing = false
    private var startOnPrepared = true
    private var speed = Speed.X1

    private val progressTick = object : Runnable {
        override fun run() {
            val mp = mediaPlayer ?: return
            if (!playing) return
            val duration = mp.duration
            val progress = if (duration > 0) mp.currentPosition.toFloat() / duration else 0f
            tell { l, s, t -> l.onTrackPlayProgressChanged(this@DefaultAudioMsgPlayer, s, t, progress) }
            handler.postDelayed(this, PROGRESS_MS)
        }
    }

    init {
        plugins.forEach { it.onAfterInit(this) }
    }

    override fun play(source: Source, track: AudioMsgTrack) {
        this.source = source
        val mp = mediaPlayer
        if (track == this.track && mp != null) {
            startOnPrepared = true
            if (prepared && !playing) start(mp)
            return
        }
        release()
        startOnPrepared = true
        this.track = track
        tell { l, s, t -> l.onTrackChanged(this, s, t) }
        tellTrackList()
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            val file = cacheFile(track.uri)
            player.setDataSource(if (file.exists()) file.path else track.uri.toString())
            player.setOnPreparedListener {
                prepared = true
                tell { l, s, t -> l.onTrackDownloadComplete(this, s, t, t.uri) }
                if (startOnPrepared) start(it)
            }
            player.setOnCompletionListener {
                playing = false
                handler.removeCallbacks(progressTick)
                tell { l, s, t -> l.onTrackPlayCompleted(this, s, t) }
            }
            player.setOnErrorListener { _, what, extra ->
                fail(IllegalStateException("MediaPlayer error $what ($extra)"))
                true
            }
            tell { l, s, t -> l.onTrackDownloadStart(this, s, t, t.uri) }
            player.prepareAsync()
        } catch (e: Exception) {
            fail(e)
        }
    }

    override fun play(source: Source) {
        val t = track ?: return
        play(source, t)
    }

    override fun pause(source: Source) {
        val mp = mediaPlayer ?: return
        startOnPrepared = false
        if (!playing) return
        this.source = source
        mp.pause()
        playing = false
        handler.removeCallbacks(progressTick)
        tell { l, s, t -> l.onTrackPlayPaused(this, s, t) }
    }

    override fun stop(source: Source) {
        if (mediaPlayer == null) return
        this.source = source
        tell { l, s, t -> l.onTrackPlayStopped(this, s, t) }
        release()
        track = null
        listeners.forEach { it.onTrackListChange(this, source, mutableListOf()) }
    }

    override fun isPlaying(): Boolean = playing

    override fun getCurrentTrack(): AudioMsgTrack? = track

    override fun isActive(): Boolean = track != null

    override fun isLoading(): Boolean = track != null && !prepared

    override fun trackList(): List<AudioMsgTrack> = listOfNotNull(track)

    override fun progress(): Float {
        val mp = mediaPlayer ?: return 0f
        if (!prepared || mp.duration <= 0) return 0f
        return mp.currentPosition.toFloat() / mp.duration
    }

    /** PlaybackParams' speed (API 23). */
    override fun isSpeedAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    override fun speed(): Speed = speed

    override fun setSpeed(source: Source, speed: Speed) {
        if (!isSpeedAvailable() || this.speed == speed) return
        this.speed = speed
        applySpeed()
        listeners.forEach { it.onSpeedChange(this, source, speed) }
    }

    /** The chosen speed on the playing track (setting it on a paused one would start it). */
    private fun applySpeed() {
        val mp = mediaPlayer ?: return
        if (!prepared || !playing || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        mp.playbackParams = mp.playbackParams.setSpeed(speed.value)
    }

    override fun getPlaybackPosition(): Long = if (prepared) mediaPlayer?.currentPosition?.toLong() ?: 0L else 0L

    override fun prefetch(source: Source, tag: PrefetchTag, tracks: Collection<AudioMsgTrack>) {
        tracks.map { it.uri }.filter { it.scheme == "http" || it.scheme == "https" }.forEach { uri ->
            loader.execute { if (!cacheFile(uri).exists()) download(uri) }
        }
    }

    private fun download(uri: Uri) {
        val file = cacheFile(uri)
        val start = System.currentTimeMillis()
        try {
            val conn = URL(uri.toString()).openConnection() as HttpURLConnection
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode}")
                file.parentFile?.mkdirs()
                val tmp = File(file.path + ".tmp")
                val bytes = conn.inputStream.use { input -> tmp.outputStream().use { input.copyTo(it) } }
                tmp.renameTo(file)
                loadListener?.onAudioMsgLoadSuccess(uri, file, bytes, System.currentTimeMillis() - start, conn.responseCode, conn.getHeaderField("X-Frontend"))
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            loadListener?.onAudioMsgLoadError(uri, e)
        }
    }

    /** Where the sound of [uri] is kept once downloaded. */
    private fun cacheFile(uri: Uri): File {
        val name = MessageDigest.getInstance("MD5").digest(uri.toString().toByteArray()).joinToString("") { "%02x".format(it) }
        return File(File(AppContextHolder.context.cacheDir, CACHE_DIR), name)
    }

    override fun addListener(listener: AudioMsgPlayerListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: AudioMsgPlayerListener) {
        listeners.remove(listener)
    }

    private fun start(mp: MediaPlayer) {
        mp.start()
        playing = true
        if (speed != Speed.X1) applySpeed()
        tell { l, s, t -> l.onTrackPlayStarted(this, s, t) }
        handler.removeCallbacks(progressTick)
        handler.postDelayed(progressTick, PROGRESS_MS)
    }

    private fun fail(e: Throwable) {
        if (!prepared) tell { l, s, t -> l.onTrackDownloadError(this, s, t, t.uri, e) }
        tell { l, s, t -> l.onError(this, s, t, e) }
        release()
        track = null
    }

    private fun release() {
        handler.removeCallbacks(progressTick)
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        playing = false
    }

    private fun tellTrackList() {
        val s = source ?: return
        listeners.forEach { it.onTrackListChange(this, s, trackList().toMutableList()) }
    }

    private inline fun tell(action: (AudioMsgPlayerListener, Source, AudioMsgTrack) -> Unit) {
        val s = source ?: return
        val t = track ?: return
        listeners.forEach { action(it, s, t) }
    }

    companion object {
        private const val PROGRESS_MS = 200L
        const val CACHE_DIR = "audio_msg"
    }
}
