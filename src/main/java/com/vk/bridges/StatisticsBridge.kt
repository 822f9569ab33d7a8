/*
 * Exposes one tracker-backed implementation through statisticsBridge(). Each event becomes a
 * tracker Event with the given name, and every bundle entry is added as one of its parameters.
 */
package com.vk.bridges

import android.os.Bundle
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/** Sends the app's statistic events (a name and its values) to the event tracker. */
interface StatisticsBridge {
    fun sendEvent(name: String, params: Bundle)
}

private object TrackerStatisticsBridge : StatisticsBridge {
    override fun sendEvent(name: String, params: Bundle) {
        // Values are read untyped through the deprecated Bundle.get, so a value of any kind is
        // passed through.
        VkTracker.track(Event.builder().name(name).apply {
            @Suppress("DEPRECATION")
            params.keySet().forEach { addParam(it, params.get(it)) }
        }.build())
    }
}

/**
 * Returns the same private object on every call.
 */
fun statisticsBridge(): StatisticsBridge = TrackerStatisticsBridge
