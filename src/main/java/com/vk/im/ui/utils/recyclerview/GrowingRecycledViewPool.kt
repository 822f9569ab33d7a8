package com.vk.im.ui.utils.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** A view pool that keeps every holder given back: each view type's limit grows with what is put in. */
class GrowingRecycledViewPool : RecyclerView.RecycledViewPool() {
    private val limits = HashMap<Int, Int>()

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        val type = scrap.itemViewType
        val limit = (limits[type] ?: DEFAULT_LIMIT)
        if (getRecycledViewCount(type) >= limit) {
            limits[type] = limit * 2
            setMaxRecycledViews(type, limit * 2)
        }
        super.putRecycledView(scrap)
    }

    companion object {
        private const val DEFAULT_LIMIT = 5
    }
}
