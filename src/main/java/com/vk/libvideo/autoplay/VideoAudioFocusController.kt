/*
 * Ties one active AutoPlay at a time to audio focus, activity pauses and headset unplug
 * broadcasts. ensurePlayingNow attaches on first use, makes the play active and requests focus;
 * handlePause schedules a 500 ms focus release. Focus callbacks act on the active play through
 * setSpeed, prepare, play and playSettings.isEnabled, while volumeDucked and resumeRequested carry
 * what to undo once focus returns. One main-looper handler runs all delayed commands.
 */
package com.vk.libvideo.autoplay

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import app.util.lifecycle.ActivityLifecycleListenerAdapter
import com.vk.audiofocus.AudioFocusManager
import com.vk.audiofocus.AudioFocusManagerCompat
import com.vk.core.util.AppContextHolder

internal object VideoAudioFocusController :
    ActivityLifecycleListenerAdapter(),
    AudioFocusManager.Listener {

    private val handler = Handler(Looper.getMainLooper())
    private val headsetReceiver = HeadsetPlugReceiver()
    private var isInitialized: Boolean = false
    private lateinit var playSettings: PlaySettings
    private lateinit var audioFocusManager: AudioFocusManager
    /**
     * Only null versus non-null matters; transient losses set these, and resetPendingFlags clears
     * them.
     */
    private var volumeDucked: Any? = null
    private var resumeRequested: Any? = null
    private var activePlay: AutoPlay? = null

    /**
     * Removed on any activity resume, so it fires only if no activity resumes within 1000 ms of a
     * pause.
     */
    private val muteInFeedCmd = object : Runnable {
        override fun run() {
            logState("muteInFeedCmd.doMute")
            playSettings.isEnabled = true
        }
    }

    private val releaseFocusCmd = object : Runnable {
        override fun run() {
            logState("releaseFocusCmd.doRelease")
            audioFocusManager.releaseFocus()
        }
    }

    /**
     * Other members read the lateinit fields set here; ensurePlayingNow calls this once, and tests
     * can inject their own settings and manager.
     */
    @VisibleForTesting
    internal fun attach(
        context: Context = AppContextHolder.context,
        settings: PlaySettings = PlaySettings.INSTANCE,
        manager: AudioFocusManager = AudioFocusManagerCompat(context)
    ) {
        audioFocusManager = manager
        playSettings = settings
        audioFocusManager.setListener(this)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
        context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        isInitialized = true
    }

    fun ensurePlayingNow(play: AutoPlay) {
        logState("ensurePlayingNow")
        if (!isInitialized) {
            attach()
        }
        if (play != activePlay) {
            resetPendingFlags()
            // HeadsetPlugReceiver then ignores headset broadcasts within 1000 ms of a play switch.
            headsetReceiver.lastEventTime = SystemClock.elapsedRealtime()
        }
        activePlay = play
        requestAudioFocus()
    }

    fun handlePause(play: AutoPlay) {
        if (play != activePlay) {
            return
        }
        logState("handlePause")
        if (play.isFullscreen) {
            playSettings.isEnabled = true
        }
        // With resumeRequested set, the play stays active so onAudioFocusGain can call play on it.
        if (resumeRequested == null) {
            scheduleFocusRelease()
            activePlay = null
        }
    }

    private fun resetPendingFlags() {
        volumeDucked = null
        resumeRequested = null
    }

    private fun requestAudioFocus() {
        logState("requestFocus")
        // A play request within 500 ms of a pause thus cancels the pending release and keeps
        // focus.
        handler.removeCallbacks(releaseFocusCmd)
        audioFocusManager.requestFocus()
    }

    private fun scheduleFocusRelease() {
        logState("releaseFocusDelayed")
        handler.removeCallbacks(releaseFocusCmd)
        handler.postDelayed(releaseFocusCmd, 500)
    }

    override fun onAudioFocusGain() {
        logState("onAudioFocusGain, volume=$volumeDucked, play=$resumeRequested")
        val play = activePlay ?: return
        if (volumeDucked != null) {
            // After a duck to 0.2, an unfinished play with isEnabled false returns to 1, otherwise
            // to 0.
            play.setSpeed(if (play.isFinished || playSettings.isEnabled) 0f else 1f)
        }
        if (resumeRequested != null) {
            play.play()
        }
        resetPendingFlags()
    }

    override fun onAudioFocusLoss() {
        logState("onAudioFocusLoss")
        val play = activePlay
        if (play != null) {
            if (play.isFinished) {
                play.prepare()
            } else {
                playSettings.isEnabled = true
                play.setSpeed(0f)
            }
        }
        // Clearing here stops a later gain from restoring speed or resuming after a permanent
        // loss.
        resetPendingFlags()
    }

    override fun onAudioFocusLossTransient() {
        logState("onAudioFocusLossTransient")
        val play = activePlay ?: return
        playSettings.isEnabled = true
        resumeRequested = true
        play.prepare()
    }

    override fun onAudioFocusLossTransientCanDuck() {
        logState("onAudioFocusLossTransientCanDuck")
        val play = activePlay ?: return
        volumeDucked = true
        // At volume 0 the speed stays 0 instead of rising to 0.2.
        play.setSpeed(if (play.volume > 0f) 0.2f else 0f)
    }

    override fun onActivityPaused(activity: Activity) {
        logState("onActivityPaused")
        // A resume cancels only the mute; the release still runs unless requestAudioFocus removes
        // it.
        scheduleFocusRelease()
        handler.postDelayed(muteInFeedCmd, 1000)
    }

    override fun onActivityResumed(activity: Activity) {
        logState("onActivityResumed")
        handler.removeCallbacks(muteInFeedCmd)
    }

    private fun logState(message: String) {
        val play = activePlay
        // The state text is built but not written anywhere.
        "$play, fullscreen=${play?.isFinished}, " +
                "volume=${play?.volume}, muteInFeed=${PlaySettings.INSTANCE.isEnabled} -- $message"
    }

    private class HeadsetPlugReceiver : BroadcastReceiver() {
        var lastEventTime = 0L

        override fun onReceive(context: Context, intent: Intent) {
            // A missing state extra reads as -1 and is ignored; 0 means unplugged.
            if (SystemClock.elapsedRealtime() - lastEventTime > 1000 &&
                intent.action == Intent.ACTION_HEADSET_PLUG &&
                intent.getIntExtra("state", -1) == 0) {
                onHeadsetUnplugged()
            }
        }
    }

    private fun onHeadsetUnplugged() {
        val play = activePlay ?: return
        if (!play.isPlaying) {
            return
        }
        playSettings.isEnabled = true
        // Finished plays get prepare, unfinished ones speed 0.
        if (play.isFinished) {
            play.prepare()
        } else {
            play.setSpeed(0f)
        }
    }
}
