/*
 * Item decoration that gives each row side margins when rows are cards, plus a bottom gap for the
 * shadow while it is on. Toggling the shadow makes the list recompute every row's offsets.
 */
package com.vk.core.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * Lays a list's rows out as cards ([isCards]: the tablet layout, with a margin at each side) and
 * keeps the space of the cards' shadow under each row while the shadow is on.
 */
open class CardItemDecorator(private val recyclerView: RecyclerView, private val provider: Provider, private val isCards: Boolean) :
    RecyclerView.ItemDecoration() {

    private var shadowEnabled = true

    fun setShadowEnabled(enabled: Boolean) {
        // An unchanged value returns early, which spares a pass over all the decorations.
        if (shadowEnabled == enabled) return
        shadowEnabled = enabled
        recyclerView.invalidateItemDecorations()
    }

    /** The offsets of the row at [position]. */
    protected open fun applyOffsets(rect: Rect, position: Int) {
        if (isCards) {
            rect.left = Screen.dp(8)
            rect.right = Screen.dp(8)
        }
        if (shadowEnabled && isCards) {
            rect.bottom = Screen.dp(1)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Offsets start from zero so that applyOffsets only adds its own. The position is
        // NO_POSITION for a row not bound to the adapter, so overrides must accept it.
        outRect.set(0, 0, 0, 0)
        applyOffsets(outRect, parent.getChildAdapterPosition(view))
    }
}
