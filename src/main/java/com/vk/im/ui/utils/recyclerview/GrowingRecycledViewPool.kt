/*
 * Each time a type's stored views reach its limit as another comes back, the limit doubles before
 * the view is stored, so no view is dropped.
 */
package com.vk.im.ui.utils.recyclerview

import androidx.recyclerview.widget.RecyclerView

/**
 * A pool of recycled views that keeps every view of a type it is handed: the count a type may keep
 * grows (from the usual 5) as more of its views come back, so a long list of one row kind scrolls
 * without inflating anew.
 */
class GrowingRecycledViewPool : RecyclerView.RecycledViewPool() {
    private val limits = HashMap<Int, Int>()

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        val type = scrap.itemViewType
        val limit = limits[type] ?: DEFAULT_MAX
        if (getRecycledViewCount(type) >= limit) {
            // Example: with 5 views of a type stored, the sixth raises the limit to 10, and the
            // eleventh raises it to 20.
            limits[type] = limit * 2
            setMaxRecycledViews(type, limit * 2)
        }
        super.putRecycledView(scrap)
    }

    private companion object {
        const val DEFAULT_MAX = 5
    }
}
