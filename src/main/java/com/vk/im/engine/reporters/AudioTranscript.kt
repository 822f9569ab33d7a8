/*
 * Logs audio-message transcript show and hide toggles to the stat log. Both methods send the same
 * event name and message id, and differ only in the show flag, 1 or 0.
 */
package com.vk.im.engine.reporters

import statistics.tracking.trackers.Trackers
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

object AudioTranscript {
    fun hideTranscript(msgLocalId: Int, attach: AttachAudioMsg) {
        VkTracker.trackEvent(
            Event.builder().also {
                it.name("vkm_transcript_toggle")
                it.addParam("message_id", msgLocalId)
                // A show value of 0 marks hiding, while showTranscript sends 1 under the same
                // event name.
                it.addParam("show", 0)
                it.trackers(Trackers.STATLOG_LOG)
            }.build()
        )
    }

    fun showTranscript(msgLocalId: Int, attach: AttachAudioMsg) {
        VkTracker.trackEvent(
            Event.builder().also {
                it.name("vkm_transcript_toggle")
                it.addParam("message_id", msgLocalId)
                it.addParam("show", 1)
                it.trackers(Trackers.STATLOG_LOG)
            }.build()
        )
    }
}
