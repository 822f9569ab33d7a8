/*
 * Base adapter for a posting item that is always exactly one row. Anyone can read the visibility
 * flag, but only subclasses can change it, through changeVisibility.
 */
package com.vk.newsfeed.k0.b.b

import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the feed's posting rows (a new post, the draft, a situational suggestion): one row,
 * which its holder shows or hides as the row is told ([isVisible]).
 */
abstract class BasePostingItemAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /** Whether the row shows; kept so that a holder made later starts the same way. */
    var isVisible = false
        protected set

    override fun getItemCount(): Int = 1

    protected fun changeVisibility(visible: Boolean) {
        isVisible = visible
    }

    /** How many of the list's spans the row takes in a grid (all of them by default). */
    open fun getSpanSize(spanCount: Int): Int = spanCount
}
