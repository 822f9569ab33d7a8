/*
 * Turns playback events into play, pause, skip and finish reports for the stats tracker and counts
 * how long a track really played. onPlay and onResume record a pending snapshot and report play; a
 * later onPause, onStop or onFinish reports pause for that snapshot, moves it into lastSnapshot
 * and resets the counter. updatePosition adds position deltas to playedMillis between those calls,
 * and onSkip reports from lastSnapshot. All reports fill one shared MusicPlaybackParams instance.
 */
package com.vk.music.stats

import core.app.lifecycle.AppLifecycleDispatcher
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.player.LoopMode
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayState
import com.vk.music.stats.i.MusicPlaybackParams
import com.vtosters.lite.audio.player.BackgroundLimitCounter

class MusicPlayerStats(private val backgroundLimitCounter: BackgroundLimitCounter, private val statsTracker: MusicStatsTracker) {

    /**
     * One mutable object reused by every report, so a field not assigned in a call keeps the value
     * from the previous report.
     */
    private val playbackParams: MusicPlaybackParams = MusicPlaybackParams()
    private var playedMillis: Long = 0
    /**
     * Wall-clock seconds at the last play report; later reports send it as duration.
     */
    private var eventTime: Long = 0
    private var lastPosition: Long = 0
    /**
     * When set, the next updatePosition takes its position as the new base and adds nothing, so a
     * reset or seek jump is not counted as played time.
     */
    private var startPending: Boolean = false
    /**
     * Snapshot of the last track whose pause was reported; source, referrer and skip reports read
     * it.
     */
    private var lastSnapshot: PlayerSnapshot? = null
    /**
     * Set by a play report and cleared by the matching pause report; while null, pause reports are
     * dropped.
     */
    private var pendingSnapshot: PlayerSnapshot? = null

    private val playedSeconds: Long
        get() = playedMillis.toSeconds()

    /**
     * Integer division truncates, e.g. 2500 ms gives 2.
     */
    private fun Long.toSeconds() = this / 1000;

    fun resetPosition(value: Int) {
        playedMillis = 0
        lastPosition = 0
        startPending = true
    }

    /**
     * Only arms startPending so the jump to the seek target is not counted.
     */
    fun onSeekStarted(value: Int, snapshot: PlayerSnapshot) {
        startPending = true
    }

    /**
     * Calls with no or empty track are ignored. After a reset, positions 5000 then 7000 add 0 then
     * 2000 ms.
     */
    fun updatePosition(value: Long, snapshot: PlayerSnapshot) {
        snapshot.track ?: return

        if (startPending) {
            startPending = false
            lastPosition = value
        }

        playedMillis += (value - lastPosition)
        lastPosition = value
    }

    fun onPause(reason: PauseReason, snapshot: PlayerSnapshot) {
        reportPause(snapshot, reason)
    }

    fun onPlay(snapshot: PlayerSnapshot) {
        reportContinue(snapshot)
    }

    fun onStop(snapshot: PlayerSnapshot) {
        reportPause(snapshot, null)
    }

    /**
     * Falls back to trackSkip(null) when nothing was paused yet or the last snapshot has no track.
     */
    fun onSkip(snapshot: PlayerSnapshot) {
        lastSnapshot?.apply {
            track?.let { track ->
                playbackParams.apply {
                    mid = track.mid()
                    title = track.title
                    loopMode = snapshot.loopMode
                    isPlayerVisible = snapshot.isShuffled
                    section = snapshot.eventReason
                    startTime = snapshot.playbackPosition.toSeconds()
                    position = playedSeconds
                    isBackground = isInBackground()
                    launchContext = refer
                    duration = eventTime
                    source = lastSnapshot?.track?.mid()
                    referrer = lastSnapshot?.refer?.sourceName()
                }
                statsTracker.trackSkip(playbackParams)
            } ?: let {
                statsTracker.trackSkip(null)
            }
        } ?: statsTracker.trackSkip(null)
    }

    fun onResume(snapshot: PlayerSnapshot) {
        reportContinue(snapshot)
    }

    fun onFinish(snapshot: PlayerSnapshot) {
        reportPause(snapshot, null)
        statsTracker.trackFinish()
    }

    /**
     * Does nothing without a pending snapshot, so a second pause in a row sends no report. Launch
     * context comes from the pending snapshot, the other fields from the current one.
     */
    private fun reportPause(snapshot: PlayerSnapshot, reason: PauseReason?) {
        pendingSnapshot?.let { pending ->
            pending.track?.let { track ->
                playbackParams.apply {
                    mid = track.mid()
                    title = track.title
                    loopMode = snapshot.loopMode
                    isPlayerVisible = snapshot.isShuffled
                    section = snapshot.eventReason
                    startTime = snapshot.playbackPosition.toSeconds()
                    position = playedSeconds
                    isBackground = isInBackground()
                    launchContext = pending.refer
                    duration = eventTime
                    // With section "pause", source and referrer keep whatever the previous report
                    // left in playbackParams.
                    if ("pause" != section) {
                        source = lastSnapshot?.track?.mid()
                        referrer = lastSnapshot?.refer?.sourceName()
                    }
                }
                statsTracker.trackPause(playbackParams)
                // The snapshot is stored before the reset so the next play can compare its track
                // with it.
                lastSnapshot = pending.copy()
                pendingSnapshot = null
                resetPosition(0)
            }
        }
    }

    /**
     * Tracks that are missing or empty are not reported.
     */
    private fun reportContinue(snapshot: PlayerSnapshot) {
        snapshot.track?.let { track ->
            pendingSnapshot = snapshot.copy()
            // A different track than the last paused one starts at 0, the same track at its
            // current position in seconds.
            val startTime = if (track.mid() != lastSnapshot?.track?.mid()) {
                0
            } else {
                snapshot.playbackPosition.toSeconds()
            }
            eventTime = System.currentTimeMillis().toSeconds()
            playbackParams.apply {
                mid = track.mid()
                title = track.title
                loopMode = snapshot.loopMode
                isPlayerVisible = snapshot.isShuffled
                isBackground = isInBackground()
                launchContext = snapshot.refer
                this.startTime = startTime
                section = snapshot.eventReason
                duration = eventTime
                if ("continue" != section) {
                    source = lastSnapshot?.track?.mid()
                    referrer = lastSnapshot?.refer?.sourceName()
                }
            }
            statsTracker.trackPlay(playbackParams)
            // Only when there was no previous snapshot or it was stopped or idle
            if (lastSnapshot == null || PlayState.STOPPED == lastSnapshot?.state || PlayState.IDLE == lastSnapshot?.state) {
                statsTracker.setPlaybackContinued(false)
            }
            // A failing counter is only logged, so the play report above still counts.
            try {
                val counterRemainedMilliseconds: Long = backgroundLimitCounter.remainingMillis()
                statsTracker.setBackgroundLimitRemaining(counterRemainedMilliseconds)
            } catch (e: Exception) {
                MusicLogger.error(e)
            }
        }
    }

    private fun isInBackground(): Boolean {
        return !AppLifecycleDispatcher.instance.isForeground()
    }

    data class PlayerSnapshot(
        private var musicTrack: MusicTrack? = null,
        var loopMode: LoopMode? = LoopMode.NONE,
        var isShuffled: Boolean = false,
        var playbackPosition: Long = 0,
        var duration: Long = 0,
        var state: PlayState? = PlayState.IDLE,
        var eventReason: String? = "none",
        var refer: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.NONE
    ) {

        /**
         * An empty track reads as null, so every null check above treats it like no track.
         */
        var track
        get() = musicTrack?.takeIf { !it.isEmpty() }
        set(value) {
            musicTrack = value
        }
    }
}
