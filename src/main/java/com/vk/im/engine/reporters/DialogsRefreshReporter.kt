/*
 * Times named steps of a dialog list refresh and sends them, with the refresh limit, as one
 * tracked event. Call measure for each step, then call report.
 */
package com.vk.im.engine.reporters

import android.os.SystemClock
import androidx.collection.ArrayMap
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

class DialogsRefreshReporter(private val refreshLimit: Int) {
    private val refreshDurations = ArrayMap<String, Long>(5)

    fun <T> measure(name: String, act: () -> T): T {
        val start = SystemClock.uptimeMillis()
        val result = act()
        val duration = SystemClock.uptimeMillis() - start
        // A repeated name overwrites its earlier duration, and nothing is stored if act throws.
        refreshDurations[name] = duration
        return result
    }

    fun report() {
        val ev = Event.builder().also {
            it.name("CRUCIAL.IM.DIALOGS_REFRESH")
            it.addParam("refresh_limit", refreshLimit)
            // Each measured name becomes its own parameter. The map is never cleared, so a later
            // report resends these values.
            for ((k, v) in refreshDurations) {
                it.addParam(k, v)
            }
        }
        VkTracker.trackEvent(ev.build())
    }

    companion object {

    }
}
