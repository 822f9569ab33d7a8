/*
 * Keeps a playback service in step with the PlayerModel. onCreate builds the model and the
 * MediaSessionHelper, registers the noisy receiver and subscribes playerListener. On each play
 * state or track change, playerListener pushes the state into the session and rebuilds the
 * notification, and a STOPPED state ends the service. Start intents and session callbacks are both
 * turned into PlayerModel calls, and onDestroy undoes onCreate's registrations.
 */
package com.vtosters.lite.audio.player.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import com.vk.music.broadcast.BecomingNoisyReceiver
import com.vk.music.common.Music
import com.vk.music.h.MediaSessionHelper
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerRequest
import com.vk.music.player.TrackInfo

/**
 * The player's service while music plays: its media session (system controls, headset and lock
 * screen buttons) follows the player, and the requests that [com.vk.music.n.IntentPlayerHelper]
 * builds (buttons of notifications and receivers) are carried out on the player. Headphones
 * unplugged pause the playback. It stops itself once the player stops.
 */
class AudioPlayerService : Service() {

    private lateinit var playerModel: PlayerModel
    private lateinit var sessionHelper: MediaSessionHelper

    /**
     * Built when the fields are initialised but registered only in onCreate, after playerModel has
     * been assigned, which its callback reads.
     */
    private val noisyReceiver = BecomingNoisyReceiver(object : BecomingNoisyReceiver.NoisyListener {
        override fun onBecomingNoisy() {
            playerModel.pausePlayback()
        }
    })

    private val playerListener = object : PlayerListener.EmptyPlayerListener() {
        override fun onPlayStateChanged(playState: PlayState?, trackInfo: TrackInfo?) {
            // Null arguments fall back to IDLE and to the model's own track info, so updateSession
            // always gets non-null values.
            updateSession(playState ?: PlayState.IDLE, trackInfo ?: playerModel.trackInfo)
            // Stopping after the update lets updateNotification clear the notification and leave
            // the foreground before the service goes.
            if (playState == PlayState.STOPPED) stopSelf()
        }

        override fun onTrackChanged(trackInfo: TrackInfo?) {
            updateSession(playerModel.playState, trackInfo ?: playerModel.trackInfo)
        }
    }

    /** What the session's controllers ask for. */
    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() = playerModel.resumePlayback()

        override fun onPause() = playerModel.pausePlayback()

        override fun onStop() = playerModel.stop()

        override fun onSkipToNext() = playerModel.next()

        override fun onSkipToPrevious() = playerModel.rewind()

        override fun onRewind() = playerModel.rewind()

        override fun onFastForward() = playerModel.seekForward()

        /** The player seeks by percent of the track. */
        override fun onSeekTo(pos: Long) {
            // A duration of 0 or less skips the seek, so nothing is divided by zero. For example,
            // pos 30000 of a 120000 duration gives 30000*100/120000 = 25 percent.
            val duration = playerModel.duration
            if (duration > 0) playerModel.seekToPercent((pos * 100 / duration).toInt())
        }
    }

    override fun onCreate() {
        super.onCreate()
        playerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
        sessionHelper = MediaSessionHelper(this, SessionCallback(), false)
        registerReceiver(noisyReceiver, BecomingNoisyReceiver.noisyIntentFilter)
        // Added last, so that sessionHelper and the receiver exist before any callback reaches
        // updateSession.
        playerModel.addListenerAndNotify(playerListener, true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent is ignored. START_NOT_STICKY keeps the system from recreating the service
        // after it is killed.
        intent?.let { handle(it) }
        return START_NOT_STICKY
    }

    /**
     * Binding gives nothing; the service is driven only by start intents and the media session.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // The listener is removed before the model's teardown, so that teardown cannot call back
        // into updateSession.
        playerModel.removeListener(playerListener)
        playerModel.onDestroy()
        unregisterReceiver(noisyReceiver)
        Music.Dependencies.musicNotificationManager.clearNotifications(this)
        sessionHelper.stopSession()
        super.onDestroy()
    }

    /** The media session, while the player has not stopped. */
    val session: MediaSessionCompat?
        get() = sessionHelper.session

    private fun updateSession(playState: PlayState, trackInfo: TrackInfo) {
        // A state without a track is skipped unless it is STOPPED, which must still pass so that
        // the notification gets cleared.
        if (trackInfo.hasTrack() || playState == PlayState.STOPPED) {
            sessionHelper.update(playState, trackInfo, playerModel.currentIndex, playerModel.queue.size)
            updateNotification(playState, trackInfo)
        }
    }

    /** The player's notification: shown (the service in the foreground) while playing, kept while paused, gone when stopped. */
    private fun updateNotification(playState: PlayState, trackInfo: TrackInfo) {
        val manager = Music.Dependencies.musicNotificationManager
        val track = trackInfo.track
        val session = session
        // Any stop state, a missing track or a released session removes the notification and the
        // foreground status together.
        if (playState.isStopState() || track == null || session == null) {
            manager.clearNotifications(this)
            stopForeground(true)
            return
        }
        val playing = playState == PlayState.PLAYING
        // The lambda receives the built notification and decides whether the service stays in the
        // foreground.
        manager.showNotification(this, session, track, playing, false) { notification ->
            if (playing) {
                // While playing, the service runs in the foreground with this notification.
                startForeground(manager.notificationId, notification)
            } else {
                // When paused, the foreground is dropped with false so the notification is kept.
                // It is then posted again under the same id as a plain notification.
                stopForeground(false)
                manager.getNotificationManager(this).notify(manager.notificationId, notification)
            }
        }
    }

    private fun handle(intent: Intent) {
        val model = playerModel
        // An unknown or missing action falls to the else branch and does nothing.
        when (PlayerRequest.fromAction(intent.action)) {
            PlayerRequest.ACTION_PAUSE -> model.pausePlayback()
            PlayerRequest.ACTION_RESUME -> model.resumePlayback()
            PlayerRequest.ACTION_TOGGLE_RESUME_PAUSE -> model.togglePlayPause()
            PlayerRequest.ACTION_STOP -> model.stop()
            PlayerRequest.ACTION_NEXT -> model.next()
            // The three previous-track variants and rewind all make the same call.
            PlayerRequest.ACTION_PREV, PlayerRequest.ACTION_PREV_15, PlayerRequest.ACTION_REWIND -> model.rewind()
            PlayerRequest.ACTION_NEXT_15 -> model.seekForward()
            PlayerRequest.ACTION_TOGGLE_REPEAT -> model.toggleRepeat()
            PlayerRequest.ACTION_TOGGLE_REPEAT_NONE_OR_TRACK -> model.toggleRepeatNoneOrTrack()
            PlayerRequest.ACTION_TOGGLE_SHUFFLE -> model.toggleShuffle()
            PlayerRequest.ACTION_TOGGLE_PODCAST_PLAYBACK_SPEED -> model.togglePodcastSpeed()
            // The speed is 1f when the extra is absent.
            PlayerRequest.ACTION_SET_PODCAST_PLAYBACK_SPEED -> model.setPlaybackSpeed(intent.getFloatExtra("PLAYBACK_SPEED", 1f))
            // Without a UUID extra nothing is played.
            PlayerRequest.ACTION_PLAY_UUID -> intent.getStringExtra("UUID")?.let { model.playAudioById(it, false, model.launchContext) }
            else -> Unit
        }
    }
}
