/*
 * Turns headset connection changes into a one-time suggestion to play music. The wired-headset
 * receiver is given this object as its listener. A connection either offers the suggestion at
 * once, when the app is in front, or keeps it in pendingSuggestion until onAppResumed. suggest
 * uses up the kept suggestion before it checks anything, and onScreenShown and onScreenHidden set
 * the player-screen flag that suggest checks. init must run before any of this.
 */
package com.vk.music.notifications.headset

import android.app.Application
import com.vk.common.AppStateTracker
import com.vk.music.common.HeadsetConnectionStateChangedListener
import com.vk.music.common.Music
import com.vk.music.logger.MusicLogger
import com.vk.music.notifications.headset.listeners.HeadsetActivityPausedListener
import com.vk.music.notifications.headset.listeners.HeadsetAppResumedListener
import com.vk.music.notifications.headset.listeners.HeadsetWiredConnectedReceiver
import com.vk.music.notifications.inapp.InAppNotification
import com.vk.music.notifications.inapp.InAppNotificationManager
import com.vk.music.player.PlayState

/**
 * The "play music?" suggestion when a headset is plugged in: offered at once when the app is in
 * front, else when it comes back; never over the full-screen player or while music plays.
 */
object HeadsetNotificationManager : HeadsetConnectionStateChangedListener {

    /**
     * Set by every connection change and cleared by suggest, so it is true only between a
     * connection and the next offer or disconnect.
     */
    private var pendingSuggestion = false
    private var playerScreenShown = false
    private var resumedListener: HeadsetAppResumedListener? = null

    /** Listens on the given app (each App registers it; AppStateTracker keeps its listener from app to app). */
    @JvmStatic
    fun init(app: Application) {
        HeadsetWiredConnectedReceiver(this).register(app)
        // The guard keeps AppStateTracker at a single listener however many times init runs. The
        // receiver and the activity callbacks are registered again on each call.
        if (resumedListener == null) {
            resumedListener = HeadsetAppResumedListener().also { AppStateTracker.addListener(it) }
        }
        app.registerActivityLifecycleCallbacks(HeadsetActivityPausedListener())
    }

    override fun onHeadsetConnectionStateChanged(isAnyDeviceConnected: Boolean) {
        MusicLogger.d("HSNMan", "connected=", isAnyDeviceConnected)
        // A disconnect clears a kept suggestion, so plugging in and then out while in the
        // background offers nothing on return.
        pendingSuggestion = isAnyDeviceConnected
        if (isAnyDeviceConnected && !AppStateTracker.isInBackground()) {
            suggest()
        }
    }

    /** The app came to the front with an activity: a suggestion kept for then is offered. */
    fun onAppResumed() {
        if (pendingSuggestion) suggest()
    }

    /** A heads-up suggestion belongs to the activity it was shown over, and goes with it. */
    @JvmStatic
    fun onHostActivityPaused() {
        InAppNotificationManager.closeByType(InAppNotification.NotificationType.HEADS_UP)
    }

    @JvmStatic
    fun onScreenShown() {
        playerScreenShown = true
    }

    @JvmStatic
    fun onScreenHidden() {
        playerScreenShown = false
    }

    private fun suggest() {
        // Cleared before the checks, so a suggestion skipped because the player screen is up or
        // music plays is dropped, not kept for the next resume.
        pendingSuggestion = false
        if (playerScreenShown) return
        // A player model is made on each call just to read the current play state.
        if (Music.Dependencies.playerModelFactory.createPlayerModel().playState == PlayState.PLAYING) return
        MusicLogger.d("HSNMan", "suggest")
        // The suggestion model shows nothing yet.
        SuggestPlayMusicNotificationModel.INSTANCE.showSuggestion("headset")
    }
}
