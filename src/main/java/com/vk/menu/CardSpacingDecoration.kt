/*
 * Adds extra vertical space around menu rows that open or close a card, on top of what
 * CardItemDecorator already sets. applyOffsets runs the base logic first, then finds the row in
 * the fragment's adapter and widens its top, bottom or both by the fixed spacing.
 */
package com.vk.menu

import android.graphics.Rect
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.CardItemDecorator
import com.vk.core.ui.Provider

class CardSpacingDecoration internal constructor(private val spacing: Int, view: RecyclerView, recyclerView: RecyclerView, provider: Provider, isCards: Boolean, private val fragment: MenuFragment, inflater: LayoutInflater) : CardItemDecorator(recyclerView, provider, isCards) {

    override fun applyOffsets(rect: Rect, position: Int) {
        super.applyOffsets(rect, position)
        val adapter = MenuFragment.adapterOf(fragment)

        // NO_POSITION is negative, so the size check alone would not keep the index in range.
        if (adapter != null && position < adapter.items.size && position != RecyclerView.NO_POSITION) {
            val item = adapter.items[position] as MenuViewItem

            // Rows of other view types keep only the base offsets.
            if (item.itemViewType in intArrayOf(1, 2, 4, 6, 8)) {
                // state bits: 2 = first in card, 4 = last in card, 6 = both
                if (item.state == 6) {
                    rect.top += spacing
                    rect.bottom += spacing
                } else if ((item.state and 2) == 2) {
                    rect.top += spacing
                } else if ((item.state and 4) == 4) {
                    rect.bottom += spacing
                }
            }
        }
    }
}
