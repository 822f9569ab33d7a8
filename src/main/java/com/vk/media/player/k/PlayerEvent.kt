/*
 * Builds render error and render success metrics events tagged with the device model and
 * manufacturer. A shared counter counts errors since the last success and is sent with each error
 * event.
 */
package com.vk.media.player.k

import android.os.Build
import com.vk.metrics.eventtracking.Event

object PlayerEvent {

    private var eventCount = 0

    fun buildRenderErrorEvent(): Event {
        // Incremented before the event is built, so the first error after a success reports 1, the
        // next 2, and so on.
        eventCount++
        return Event.builder().apply {
            setName("PLAYER.RENDER.ERROR")
            addParam("model", Build.MODEL)
            addParam("manufacturer", Build.MANUFACTURER)
            addParam("events_count", eventCount)
        }.build()
    }

    fun buildRenderSuccessEvent(): Event {
        eventCount = 0
        return Event.builder().apply {
            setName("PLAYER.RENDER.SUCCESS")
            addParam("model", Build.MODEL)
            addParam("manufacturer", Build.MANUFACTURER)
        }.build()
    }
}
