/*
 * Builds a merged adapter from the given adapters in order and resolves each row's card type by
 * walking down nested CardMergeAdapters.
 */
package com.vtosters.lite.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.Provider
import com.vk.lists.MergedAdapter

/**
 * Adapters shown one after another as one list of cards: a row's card place ([getItemType]) is
 * what its own adapter gives, where that one is a merge of cards too (0, no card place, else).
 */
open class CardMergeAdapter(vararg adapters: RecyclerView.Adapter<*>) : MergedAdapter(), Provider {

    init {
        // Order matters: the first adapter's rows come first.
        adapters.forEach { addAdapter(it) }
    }

    /** The card place of the row at [position]. */
    open fun getItemType(position: Int): Int {
        // Rows of a plain adapter give 0; rows of a nested merge are asked again with the child's
        // own position.
        val adapter = getAdapterForPosition(position) as? CardMergeAdapter ?: return 0
        return adapter.getItemType(getAdapterPosition(position))
    }

    /** The rows span the list's whole width (no card margins at the sides). */
    open fun isFullWidth(): Boolean = true
}
