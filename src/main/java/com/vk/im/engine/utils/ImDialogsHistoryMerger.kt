/*
 * Works through the shared instance: merge removes the stale lower dialogs from a copy, adds the
 * page, re-sorts and restores the top's flags.
 */
package com.vk.im.engine.utils

import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsHistory

/** Joins a page of dialogs loaded further down the list to the list shown so far. */
class ImDialogsHistoryMerger {

    /**
     * A copy of [history] in which [page] (the dialogs below [sinceWeight]) stands in place of what
     * [history] held below that weight, ordered from the latest; the top's flags stay [history]'s,
     * the bottom's are the page's.
     */
    fun merge(history: DialogsHistory, page: DialogsHistory, sinceWeight: Weight): DialogsHistory {
        val merged = history.copy()
        // Dialogs below the weight that the page no longer holds are dropped; those it still holds
        // stay for mergeHistory to join.
        merged.list.removeAll { it.weight < sinceWeight && page.list.none { p -> p.id == it.id } }
        merged.mergeHistory(page)
        // Re-sorted so the page's dialogs fall into place by weight, latest first.
        merged.list.sortByDescending { it.weight }
        merged.hasHistoryAfter = history.hasHistoryAfter
        merged.hasHistoryAfterCached = history.hasHistoryAfterCached
        return merged
    }

    companion object {
        @JvmField
        val instance = ImDialogsHistoryMerger()
    }
}
