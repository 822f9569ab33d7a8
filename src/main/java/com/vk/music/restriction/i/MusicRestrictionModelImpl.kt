/*
 * Counts background listening time against a fixed budget and restricts playback once the budget
 * runs out. start, stop, app state changes and refresh all run updateCounting. updateCounting
 * either opens a counting span with a main-thread timer set to the remaining budget, or closes the
 * open span into usedMs. When the timer fires, the span is closed, restricted is set and the
 * restriction action runs; only refresh resets the budget and the flag.
 */
package com.vk.music.restriction.i

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.vk.common.AppStateTracker
import com.vk.core.util.AppContextHolder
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
    private val backgroundLimitMs: Long = BACKGROUND_LIMIT_MS
) : MusicRestrictionModel, BackgroundLimitCounter, AppStateTracker.AppStateListener {

    private val handler = Handler(Looper.getMainLooper())
    private var action: (() -> Unit)? = null
    private var playerModel: PlayerModel? = null
    private var track: MusicTrack? = null
    private var playing = false
    /**
     * Elapsed-realtime start of the open counting span, or -1 while not counting.
     */
    private var countingSince = -1L
    /**
     * Time counted by spans already closed.
     */
    private var usedMs = 0L
    private var restricted = false
    private val limitReached = Runnable {
        pauseCounting()
        restricted = true
        action?.invoke()
    }

    /** On the running app's context (under Robolectric each test has an app of its own). */
    private val remainingTimeNotification
        get() = RemainingBackgroundTimeNotification(AppContextHolder.context, RemainingBackgroundTimeNotification.Builder("music_remaining_background_time"))

    init {
        // The app's own tracker of its started activities: it follows the app that runs now.
        AppStateTracker.addListener(this)
    }

    override fun isRestricted() = restricted

    override fun remainingMillis(): Long {
        // The open span counts too. With a 30-minute limit, 10 minutes used and 5 in the open
        // span, 15 minutes remain; the result never goes below 0.
        val counting = if (countingSince >= 0) SystemClock.elapsedRealtime() - countingSince else 0L
        return Math.max(0L, backgroundLimitMs - usedMs - counting)
    }

    override fun setTrack(track: MusicTrack?) {
        this.track = track
    }

    override fun refresh() {
        // Closing the span and its timer first lets updateCounting open a new span with the full
        // budget instead of leaving the old timer armed.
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
        // Podcasts never count. A track whose isPodcast is null counts like false, and a null
        // track counts too.
        val count = playing && AppStateTracker.isInBackground() && !restricted && track?.isPodcast != true
        // An open span is left alone, so repeated calls while counting keep one timer and one
        // start time.
        if (count && countingSince < 0) {
            countingSince = SystemClock.elapsedRealtime()
            // The timer gets what is left of the budget: with 25 of 30 minutes used, it fires
            // after 5 minutes.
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

    override fun onAppStateChanged(timeAgoMs: Long, inBackground: Boolean) {
        updateCounting()
    }

    companion object {
        /**
         * 30 minutes in milliseconds.
         */
        const val BACKGROUND_LIMIT_MS = 30 * 60 * 1000L
    }
}
