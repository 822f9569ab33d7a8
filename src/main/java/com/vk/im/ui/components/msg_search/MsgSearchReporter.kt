/*
 * Sends search analytics events and keeps the bookkeeping they need in one shared singleton.
 * start() resets the clock and flags; startEvent() then records the latest search. reportSucceed()
 * fires only if a search was recorded and marks success, and the next reportCanceled() consumes
 * that mark instead of sending a cancel event. Time spent is always measured from the last
 * start().
 */
package com.vk.im.ui.components.msg_search

import com.vk.core.util.TimeProvider
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.msg_search.vc.HideReason
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

object MsgSearchReporter {
    private val timeProvider = TimeProvider()
    /**
     * Marked volatile so that writes from one thread are visible to others; a sequence of several
     * calls is still not atomic.
     */
    @Volatile
    private var startTime = 0L
    @Volatile
    private var pendingEvent: SearchEvent? = null
    @Volatile
    private var succeeded = false

    private data class SearchEvent(
        val source: Source,
        val mode: SearchMode,
        val query: String
    )

    fun start() {
        startTime = timeProvider.perfTime()
        pendingEvent = null
        succeeded = false
    }

    fun startEvent(
        source: Source,
        mode: SearchMode,
        query: String
    ) {
        pendingEvent = SearchEvent(source, mode, query)
    }

    fun reportSucceed(layout: MsgSearchLayout, position: Int) {
        // Without a recorded search there is nothing to report, so this call is a no-op.
        val searchEvent = pendingEvent ?: return
        VkTracker.track(Event.builder()
            .apply {
                name("IM.SEARCH.SUCCEED")
                addParam("source", searchEvent.source)
                addParam("mode", searchEvent.mode)
                addParam("fwd_search", layout is MsgSearchLayout.Forward)
                addParam("query_length", searchEvent.query.length)
                addParam("result_pos", position)
                addParam("time_spent", timeProvider.perfTime() - startTime)
            }
            .build()
        )
        succeeded = true
    }

    fun reportCanceled(reason: HideReason) {
        // A success suppresses exactly one following cancel, and the flag is cleared so that later
        // hides report again.
        if (succeeded) {
            succeeded = false
            return
        } else {
            VkTracker.track(Event.builder()
                .apply {
                    name("IM.SEARCH.CANCELED")
                    addParam("time_spent", timeProvider.perfTime() - startTime)
                    // True when the search was hidden before any startEvent call since the last
                    // start().
                    addParam("miss_click", pendingEvent == null)
                    addParam("hide_reason", reason)
                }
                .build()
            )
        }
    }

    fun reportTabSwitched(fromUser: Boolean, toTab: SearchMode) {
        VkTracker.track(Event.builder()
            .apply {
                name("IM.SEARCH.TAB_SWITCHED")
                addParam("tab_switched_by_user", fromUser)
                addParam("to_tab", toTab)
            }
            .build()
        )
    }

    fun reportSourceSwitched() {
        VkTracker.trackEvent("IM.SEARCH.SOURCE_SWITCHED")
    }

    fun reportVoice() {
        VkTracker.trackEvent("IM.SEARCH.VOICE")
    }
}
