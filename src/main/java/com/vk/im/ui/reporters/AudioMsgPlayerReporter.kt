/*
 * Turns voice-message player events into tracker events: play, stop, track click and close all go
 * through track, which drops the event unless the source is a PlayerActionSource with an analytics
 * name. When a position is given, track adds it to the event. Errors skip that path and go to the
 * tracker's exception log instead.
 */
package com.vk.im.ui.reporters

import com.vk.audiomsg.player.Source
import com.vk.im.ui.providers.audiomsg.PlayerActionSource
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/** Reports the playing of voice messages: where from it started, where it stopped, errors. */
object AudioMsgPlayerReporter {

    fun reportPlay(source: Source?) = track("im_audio_msg_play", source, null)

    /**
     * The position is sent as the "position" parameter; the other events pass null and send none.
     */
    fun reportStop(source: Source?, positionMs: Long) = track("im_audio_msg_stop", source, positionMs)

    /** The player bar's track was tapped (its message is looked up). */
    fun reportTrackClick(source: Source?) = track("im_audio_msg_player_track_click", source, null)

    /** The player bar was closed (the track stopped). */
    fun reportClose(source: Source?) = track("im_audio_msg_player_close", source, null)

    fun reportError(error: Throwable) = VkTracker.logException(error)

    private fun track(name: String, source: Source?, positionMs: Long?) {
        // Only the sources that name themselves for analytics are reported.
        val from = (source as? PlayerActionSource)?.analyticsName ?: return
        val event = Event.builder().name(name).addParam("source", from)
        positionMs?.let { event.addParam("position", it) }
        VkTracker.trackEvent(event.build())
    }
}
