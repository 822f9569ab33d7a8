/*
 * Holds an immutable weight and count, set through the two factories, plus a mutable set of
 * expired dialog ids that grows through markExpired.
 */
package com.vk.im.ui.components.dialogs_list

import com.vk.im.engine.models.Weight
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet

/**
 * What a network load of the dialogs list asks for: [count] dialogs older than [weight] (from the
 * top when there is none), and the expired dialogs that the load covers.
 */
class HistoryLoadArgs private constructor(val weight: Weight?, val count: Int) {

    val expired: IntSet = IntArraySet()

    /**
     * A count of 0 means nothing to load; TaskInvalidateHistoryViaNetwork then finishes without a
     * request.
     */
    fun isEmpty(): Boolean = count == 0

    /** Notes [ids] as the expired dialogs that this load covers. */
    fun markExpired(ids: IntSet) {
        // Adds to earlier marks, and duplicate ids collapse in the set.
        expired.addAll(ids)
    }

    companion object {
        @JvmStatic
        fun createEmpty(count: Int) = HistoryLoadArgs(null, count)

        @JvmStatic
        fun create(weight: Weight, count: Int) = HistoryLoadArgs(weight, count)
    }
}
