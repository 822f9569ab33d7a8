/*
 * Merges a newly loaded page into a held history and returns a new history: the combined list is
 * sorted by weight, and the four edge flags come from whichever input reaches further at each end.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.models.messages.MsgHistory

/** Joins a page of a dialog's messages to the messages loaded so far. */
object ImMsgHistoryMerger {

    /**
     * A new history with the messages of both, the page's in place of the old ones with the same local
     * id, ordered by weight (oldest first). Each end takes its flags from the history that reaches
     * further there (the page's on a tie); a message the page brings is no longer expired unless the
     * page says so.
     */
    @JvmStatic
    fun merge(old: MsgHistory, page: MsgHistory): MsgHistory {
        // When one side is empty it adds nothing, so the other side is copied with its own flags
        // as they are.
        if (old.isEmpty()) return page.copy()
        if (page.isEmpty()) return old.copy()
        val merged = old.copy()
        merged.mergeHistory(page)
        merged.list.sortBy { it.weight }
        // Example: old spans weights 10..20 and page spans 5..12, so the before-flags come from
        // page and the after-flags come from old; an equal end goes to page.
        val before = if (page.first().weight <= old.first().weight) page else old
        val after = if (page.last().weight >= old.last().weight) page else old
        merged.hasHistoryBefore = before.hasHistoryBefore
        merged.hasHistoryBeforeCached = before.hasHistoryBeforeCached
        merged.hasHistoryAfter = after.hasHistoryAfter
        merged.hasHistoryAfterCached = after.hasHistoryAfterCached
        return merged
    }
}
