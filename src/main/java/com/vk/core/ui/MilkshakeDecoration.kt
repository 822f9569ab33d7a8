/*
 * Item decoration whose vertical gaps come from a MilkshakeProvider and whose horizontal gap is
 * one fixed value. With no provider set, only the side gap applies.
 */
package com.vk.core.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the items of a list of the new design: above and below each item as its
 * [MilkshakeProvider] says, and [setSpacing] at both sides.
 */
class MilkshakeDecoration : RecyclerView.ItemDecoration() {
    private var provider: MilkshakeProvider? = null
    private var spacing = 0

    fun setProvider(provider: MilkshakeProvider?) {
        this.provider = provider
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A row not bound to a position keeps the zeroed rect that RecyclerView passes in.
        if (position == RecyclerView.NO_POSITION) return
        val p = provider
        val cardSpacing = if (p != null && p.getViewTypeForPosition(position) != 0) p.getItemSpacing(position) else 0
        // For example, spacing 16, top 4, a card start with item spacing 8 and bottom 2 give left
        // 16, top 12, right 16 and bottom 2.
        outRect.set(spacing, (p?.getTopSpacing(position) ?: 0) + cardSpacing, spacing, p?.getBottomSpacing(position) ?: 0)
    }
}
