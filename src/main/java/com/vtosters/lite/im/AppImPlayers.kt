/*
 * Two players, one for music attachments and one for recorded voice messages, each wrap an Android
 * `MediaPlayer` in their own `SimplePlayback`. Each player keeps a set of listeners and gives
 * `SimplePlayback` a callback that copies the set and tells every listener about a change.
 * `SimplePlayback` starts a source by stopping the previous one and preparing asynchronously. It
 * begins playing once prepared, unless it was paused in between. Stopping releases the
 * `MediaPlayer`, so the next start builds a fresh one.
 */
package com.vtosters.lite.im

import android.app.Activity
import android.media.MediaPlayer
import com.vk.audio.AudioMsgTrackByRecord
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audio.AudioPlayerListener
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.r.a.AudioMsgPlayer
import com.vk.im.ui.r.a.AudioMsgPlayerListener

/**
 * Plays one source at a time with the system's MediaPlayer; [onChanged] is told of each change
 * of the track or of playing.
 */
private class SimplePlayback(private val onChanged: () -> Unit) {
    private var player: MediaPlayer? = null
    /**
     * Set by `start` and `resume` and cleared by `pause`, so a pause during asynchronous
     * preparation keeps the prepared listener from starting playback.
     */
    private var playWhenPrepared = false
    var isPlaying = false
        private set

    fun start(source: String) {
        // The old player is released before a new one is made, so two sources never play together.
        stop()
        // An empty source, such as a track with no address, leaves nothing playing.
        if (source.isEmpty()) return
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        playWhenPrepared = true
        try {
            mediaPlayer.setDataSource(source)
            mediaPlayer.setOnPreparedListener { if (playWhenPrepared) { it.start(); isPlaying = true; onChanged() } }
            mediaPlayer.setOnCompletionListener { isPlaying = false; onChanged() }
            // Returning true marks the error as handled, so `MediaPlayer` does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener { _, _, _ -> isPlaying = false; onChanged(); true }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // A bad source or a failed setup releases the new player at once.
            stop()
        }
    }

    fun resume() {
        val mediaPlayer = player ?: return
        playWhenPrepared = true
        try {
            // If the player cannot start yet, the `IllegalStateException` is swallowed; because
            // `playWhenPrepared` is already true, the prepared listener starts playback later.
            mediaPlayer.start()
            isPlaying = true
        } catch (e: IllegalStateException) {
        }
        // Listeners are told even when the start failed, so they can read `isPlaying` again.
        onChanged()
    }

    fun pause() {
        val mediaPlayer = player ?: return
        playWhenPrepared = false
        try {
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
        } catch (e: IllegalStateException) {
        }
        isPlaying = false
        onChanged()
    }

    fun setVolume(volume: Float) {
        player?.setVolume(volume, volume)
    }

    fun stop() {
        player?.release()
        player = null
        // Listeners hear about a stop only when something was playing.
        if (isPlaying) {
            isPlaying = false
            onChanged()
        }
    }
}

/** The chat's player of music attachments: the track's own address. */
class AppImAudioPlayer : AudioPlayer {
    private val listeners = LinkedHashSet<AudioPlayerListener>()
    /**
     * The set is copied before the loop, so a listener may add or remove listeners while being
     * told without breaking the iteration.
     */
    private val playback = SimplePlayback { listeners.toList().forEach { it.onPlayerChanged(this) } }
    private var current: AudioTrack? = null
    private var users = 0

    override fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
    }

    /**
     * The held track's `isPlaying` is updated from the playback each time the track is asked for.
     */
    override fun getCurrentTrack(): AudioTrack? = current?.also { it.isPlaying = playback.isPlaying }

    override fun setPlaylist(playlist: List<AudioTrack>, initial: AudioTrack) {
        current = initial
        // Only the initial track plays, and the rest of the playlist is not kept. A null address
        // becomes an empty string, so nothing plays.
        playback.start(initial.attachAudio.track.url ?: "")
    }

    /** Screens that show audio take the player while they are shown; the last to leave stops it. */
    override fun acquire() {
        users++
    }

    override fun release() {
        // The count never goes below zero. After two `acquire` calls, one `release` leaves 1 and
        // playback goes on; the second leaves 0 and stops it. A `release` at 0 does nothing.
        if (users > 0 && --users == 0) {
            playback.stop()
        }
    }

    override fun play() = playback.resume()

    override fun pause() = playback.pause()

    override fun setVolume(volume: Float) = playback.setVolume(volume)
}

/** The player of voice messages just recorded (the composer's preview): the recorded file. */
class AppImAudioMsgPlayer : AudioMsgPlayer {
    private val listeners = LinkedHashSet<AudioMsgPlayerListener>()
    // The track tells whether it plays (the recording panel shows play or pause from it).
    private val playback = SimplePlayback {
        // Runs on every playback change, so the held track's flag follows the player.
        current?.isPlaying = isPlaying()
        listeners.toList().forEach { it.onPlayerChanged(this) }
    }
    private var current: AudioMsgTrackByRecord? = null

    override fun isPlaying(): Boolean = playback.isPlaying

    override fun resume() = playback.resume()

    override fun stop() {
        // Playback stops before `current` is cleared, so the change callback can still mark the
        // old track as not playing.
        playback.stop()
        current = null
    }

    override fun bindActivity(activity: Activity) {}

    override fun setPlaylist(tracks: List<AudioMsgTrackByRecord>, startTrack: AudioMsgTrackByRecord) {
        current = startTrack
        // `localFileUri` is handed to `MediaPlayer` as its data-source string.
        playback.start(startTrack.localFileUri)
    }

    override fun getCurrentTrack(): AudioMsgTrackByRecord? = current

    override fun addListener(listener: AudioMsgPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioMsgPlayerListener) {
        listeners.remove(listener)
    }
}
