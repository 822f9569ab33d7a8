/*
 * Computes each card's left and right inset from its adapter position and the adapter's item
 * count; top and bottom stay zero.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The gaps of a carousel's cards: [spacing] between two cards, [edgeSpacing] after the last one, and
 * [startOffset] before the first (where the bubble's content starts). A carousel of the user's own message
 * ([isReversed]) takes the offsets from the other side.
 */
internal class CarouselDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    var isReversed = false
    var edgeSpacing = 0
    var startOffset = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With spacing 16, startOffset 40 and edgeSpacing 12 over three cards: card 0 gets 40 and
        // 8, card 1 gets 8 and 8, card 2 gets 8 and 12, so two neighbours together make 8 + 8 =
        // 16. When isReversed is set, left and right swap.
        val start = if (position == 0) startOffset else spacing / 2
        val end = if (position == last) edgeSpacing else spacing / 2
        if (isReversed) outRect.set(end, 0, start, 0) else outRect.set(start, 0, end, 0)
    }
}
