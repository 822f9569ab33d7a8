package com.vk.music.restriction.i

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.vk.dto.music.MusicTrack
import com.vk.music.notifications.e.RemainingBackgroundTimeNotification
import com.vk.music.player.PlayerModel
import com.vtosters.lite.audio.player.BackgroundLimitCounter

/**
 * The background listening limit of an account without a music subscription: playback while no
 * screen of the app is shown counts against the limit; once it is used up playback is restricted
 * and the restriction action runs (the player pauses) until refresh().
 */
class MusicRestrictionModelImpl(
    private val application: Application,
    private val backgroundLimitMs: Long = BACKGROUND_LIMIT_MS
) : MusicRestrictionModel, BackgroundLimitCounter, Application.ActivityLifecycleCallbacks {

    private val handler = Handler(Looper.getMainLooper())
    private var action: (() -> Unit)? = null
    private var playerModel: PlayerModel? = null
    private var track: MusicTrack? = null
    private var startedActivities = 0
    private var playing = false
    private var countingSince = -1L
    private var usedMs = 0L
    private var restricted = false
    private val limitReached = Runnable {
        pauseCounting()
        restricted = true
        action?.invoke()
    }

    private val remainingTimeNotification by lazy {
        RemainingBackgroundTimeNotification(application, RemainingBackgroundTimeNotification.Builder("music_remaining_background_time"))
    }

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun isRestricted() = restricted

    override fun remainingMillis(): Long {
        val counting = if (countingSince >= 0) SystemClock.elapsedRealtime() - countingSince else 0L
        return Math.max(0L, backgroundLimitMs - usedMs - counting)
    }

    override fun setTrack(track: MusicTrack?) {
        this.track = track
    }

    override fun refresh() {
        pauseCounting()
        usedMs = 0L
        restricted = false
        updateCounting()
    }

    override fun setRestrictionAction(action: Function0<Unit>?) {
        this.action = action
    }

    override fun setPlayerModel(player: PlayerModel?) {
        playerModel = player
    }

    override fun start() {
        playing = true
        updateCounting()
    }

    override fun stop() {
        playing = false
        updateCounting()
    }

    /** Counts while playing a track (podcasts are not limited) with no screen of the app started. */
    private fun updateCounting() {
        val count = playing && startedActivities == 0 && !restricted && track?.isPodcast != true
        if (count && countingSince < 0) {
            countingSince = SystemClock.elapsedRealtime()
            handler.postDelayed(limitReached, Math.max(0L, backgroundLimitMs - usedMs))
            // Background playback now counts against the limit: the user is told so.
            remainingTimeNotification.show()
        } else if (!count) {
            pauseCounting()
            remainingTimeNotification.cancel()
        }
    }

    private fun pauseCounting() {
        if (countingSince >= 0) {
            usedMs += SystemClock.elapsedRealtime() - countingSince
            countingSince = -1L
        }
        handler.removeCallbacks(limitReached)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        updateCounting()
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        updateCounting()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val BACKGROUND_LIMIT_MS = 30 * 60 * 1000L
    }
}
