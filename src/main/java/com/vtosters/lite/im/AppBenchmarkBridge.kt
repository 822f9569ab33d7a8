/*
 * Turns each file-load report into one tracker event named `file_load`, carrying its url, size,
 * duration, HTTP code and frontend. A load that failed also has its error logged.
 */
package com.vtosters.lite.im

import com.vk.bridges.BenchmarkBridge
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/** The app's file-load reports (the voice messages' downloads): an event to the tracker, a failure to its error log. */
object AppBenchmarkBridge : BenchmarkBridge {
    override fun reportFileLoad(url: String, bytes: Long, durationMs: Long, httpCode: Int, frontend: String?, error: Throwable?) {
        VkTracker.track(Event.builder().name("file_load").addParam("url", url).addParam("bytes", bytes)
            .addParam("duration_ms", durationMs).addParam("http_code", httpCode).addParam("frontend", frontend).build())
        // The event is sent first, so a failed load is tracked like any other load.
        if (error != null) VkTracker.logException(error)
    }
}
