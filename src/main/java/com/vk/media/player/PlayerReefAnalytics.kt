/*
 * Forwards ExoPlayer analytics callbacks and explicit player calls to the content state tracker,
 * playback adapter and heartbeat tracker of a Reef instance. Each of the three is fetched from
 * Reef on every call and skipped when null. startContent sets up the content state and starts
 * reporting. The callbacks that follow turn each event time into a window duration and a playback
 * position. stopReporting stops the adapter and the heartbeat.
 */
package com.vk.media.player

import android.net.Uri
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.vk.reef.Reef
import com.vk.reef.dto.ContentState
import com.vk.reef.dto.ReefVideoPlayerState

/**
 * Обвязка для Reef
 */
class PlayerReefAnalytics(private val reef: Reef) : AnalyticsListener {

    /**
     * Reused for every duration lookup; Timeline.getWindow fills it in place instead of allocating
     * a new window.
     */
    private val timelineWindow = Timeline.Window()

    /**
     * Maps ExoPlayer playback states 2, 3 and 4 to buffering, ready and ended; any other value,
     * including 1, becomes idle.
     */
    private fun toReefState(state: Int) = when (state) {
        3 -> ReefVideoPlayerState.STATE_READY
        2 -> ReefVideoPlayerState.STATE_BUFFERING
        4 -> ReefVideoPlayerState.STATE_ENDED
        else -> ReefVideoPlayerState.STATE_IDLE
    }

    /**
     * Gives the window duration in microseconds for the event's window. An empty timeline yields a
     * fixed sentinel instead of calling getWindow.
     */
    private fun getWindowDurationUs(eventTime: AnalyticsListener.EventTime) =
        if (eventTime.timeline.isEmpty) {
            -9223372036854775807L
        } else {
            eventTime.timeline.getWindow(eventTime.windowIndex, timelineWindow).durationUs
        }

    private fun getEventPositionMs(eventTime: AnalyticsListener.EventTime) = eventTime.eventPlaybackPositionMs

    fun setQuality(quality: ContentState.Quality) {
        reef.getContentStateTracker()?.setQuality(quality, true)
    }

    /**
     * Fills the content state before the adapter and heartbeat start, and resets quality to AUTO
     * for each new piece of content.
     */
    fun startContent(contentId: String, url: String, cast: Boolean, title: String, live: Boolean) {
        with(reef.getContentStateTracker()) {
            this?.setContentId(contentId)
            this?.setUri(Uri.parse(url))
            this?.setType(if (live) ContentState.Type.LIVE else ContentState.Type.VIDEO)
            this?.setQuality(ContentState.Quality.AUTO, false)
        }
        with(reef.getExoAdapter()) {
            this?.start(contentId, url, cast, title, live)
        }
        with(reef.getHeartbeatTracker()) {
            this?.start()
        }
    }

    fun stopReporting() {
        reef.getExoAdapter()?.stop()
        reef.getHeartbeatTracker()?.stop()
    }

    fun updatePosition(position: Long, duration: Long) {
        reef.getExoAdapter()?.updatePosition(duration, position)
    }

    fun updateBuffer(buffered: Long, duration: Long) {
        reef.getExoAdapter()?.updateBuffer(duration, buffered)
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
        eventTime?.let {
            reef.getExoAdapter()?.onSeekStarted(getWindowDurationUs(it), getEventPositionMs(it))
        }
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        error?.let {
            reef.getExoAdapter()?.onPlayerError(it)
        }
    }

    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        eventTime?.let {
            with(reef.getExoAdapter()) {
                this?.onPlayerStateChanged(playWhenReady, toReefState(playbackState), getWindowDurationUs(it), getEventPositionMs(it))
            }
        }
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        if (eventTime == null) return
        if (trackSelections == null) return
        val selections = trackSelections.all
        // filterIsInstance also drops null slots in the selection array.
        selections?.filterIsInstance<ExoTrackSelection>()?.let { tracks ->
            for (selection in tracks) {
                val format = selection.selectedFormat
                // Formats without a height (-1), such as audio, are skipped. When there are
                // several video selections, the last one sets the tracked bitrate and duration.
                if (-1 != format.height) {
                    val durationUs = getWindowDurationUs(eventTime)
                    val bitrate = format.bitrate
                    with(reef.getExoAdapter()) {
                        this?.onTrackSelected(false,
                            format.height, bitrate, durationUs, getEventPositionMs(eventTime))
                    }

                    reef.getContentStateTracker()?.let { tracker ->
                        tracker.setBitrate(bitrate)
                        tracker.setDuration(durationUs)
                    }
                }
            }
        }
    }

    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, mediaPeriodId: LoadEventInfo, mediaLoadData: MediaLoadData) {
        if (mediaPeriodId == null) return
        // Each started load overwrites the tracked URI with its data spec URI. The tracked URI
        // therefore follows the most recent load rather than the URL given to startContent.
        mediaPeriodId.dataSpec?.let { loadEventInfo ->
            loadEventInfo.uri?.let { uri ->
                reef.getContentStateTracker()?.setUri(uri)
            }
        }
    }

    override fun onSeekProcessed(eventTime: AnalyticsListener.EventTime) {
        eventTime?.let {
            reef.getExoAdapter()?.onSeekProcessed(getWindowDurationUs(it), getEventPositionMs(it))
        }
    }

    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, mediaItem: Int) {
        eventTime?.let {
            reef.getExoAdapter()?.onPositionDiscontinuity(mediaItem, getWindowDurationUs(it), getEventPositionMs(it))
        }
    }
}
