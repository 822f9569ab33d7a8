/*
 * Sends a UI.IM.OPEN_VK_ME event carrying the entry point to the STATLOG_FABRIC trackers through
 * VkTracker, but only when the engine config reports a UI and the entry point is not null.
 */
package com.vk.im.ui.reporters

import statistics.tracking.trackers.Trackers
import com.vk.im.engine.ImEngineHolder
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

object AppImEntryPointReporter {

    fun trackOpen(entryPoint: String?) {
        val hasUi = ImEngineHolder.getInstance().getConfig().hasUi()
        if (!hasUi) return

        entryPoint?.let {
            VkTracker.trackEvent(Event.builder().apply {
                setName("UI.IM.OPEN_VK_ME")
                addParam("entry_point", it)
                trackers(Trackers.STATLOG_FABRIC)
            }.build())
        }
    }

}
