package com.vk.im.engine.reporters

import statistics.tracking.trackers.Trackers
import com.vk.core.network.TimeProvider
import com.vk.im.engine.models.x.LpEvent
import com.vk.im.engine.models.x.MsgAddLpEvent
import com.vk.im.engine.models.x.MsgEditLpEvent
import com.vk.im.engine.models.x.MsgInvalidateLpEvent
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/**
 * Отсылает время обработки в лонг поллинге событий о сообщениях (новых, отредактированных или инвалидированных) с момента предыдущего "сброса"
 */
object LongPollLiveReporter {
    /**
     * Matching uses exact runtime class equality, so subclasses of these event types are not
     * treated as live events.
     */
    private val liveEventClasses = setOf(
        MsgAddLpEvent::class.java,
        MsgEditLpEvent::class.java,
        MsgInvalidateLpEvent::class.java
    )
    /**
     * Stays 0 until markResetTime runs; before that, the reported time is the raw current time
     * rather than an interval.
     */
    private var resetTimeMillis = 0L
    private var processTimeMillis = 0L

    fun markResetTime() {
        resetTimeMillis = TimeProvider.currentTime()
    }

    fun reportProcessedEvents(events: List<LpEvent>) {
        // Updated on every call, even when the batch has no live event and nothing is sent.
        processTimeMillis = TimeProvider.currentTime()
        if (events.any { liveEventClasses.contains(it.javaClass) }) {
            val builder = Event.builder()
            builder.name("vkm_long_poll_processed")
            // Example: a reset at 1000 and processing at 1250 give time 250; later batches measure
            // from the same reset until markResetTime runs again.
            builder.addParam("time", processTimeMillis - resetTimeMillis)
            builder.trackers(Trackers.STATLOG_FABRIC)
            VkTracker.trackEvent(builder.build())
        }
    }

}
