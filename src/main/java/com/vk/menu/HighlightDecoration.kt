/*
 * Reserves room to the right of the last app in the list and paints an accent-coloured rounded
 * shape there. getItemOffsets and onDraw share highlightPosition: offsets are computed during
 * layout and update it, and drawing reads it afterwards. While the section is hidden,
 * getItemOffsets adds no room and leaves the field unchanged.
 */
package com.vk.menu

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.VKThemeHelper

class HighlightDecoration internal constructor() : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = VKThemeHelper.resolveColor(R.attr.accent)
    }

    private val highlightRect = RectF()

    /**
     * Stays -1 until the first offsets pass; onDraw paints nothing while it is negative.
     */
    private var highlightPosition = -1

    override fun getItemOffsets(
        rect: Rect,
        child: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Requires the RecyclerView's adapter to be an AppsAdapter; any other adapter throws here.
        val adapter = parent.adapter as MenuFragment.AppsAdapter
        if (!adapter.model.section.isHidden) {
            val adapterChildPosition = parent.getChildAdapterPosition(child)
            // Recomputed on each offsets pass so it follows the current list; with an empty list
            // lastIndex is -1 and nothing is highlighted.
            highlightPosition = adapter.model.items.lastIndex
            if (adapterChildPosition == highlightPosition) {
                rect.right += MenuFragment.rightOffset
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        if (highlightPosition >= 0) {
            val vh = parent.findViewHolderForAdapterPosition(highlightPosition)
            // No holder means the item is off screen or not laid out, so nothing is drawn.
            val item = vh?.itemView ?: return
            // Left and right edges are offsets from the item's right edge, so the shape sits
            // beside the item; top and bottom follow the item's own edges.
            highlightRect.set(
                item.right.toFloat() + MenuFragment.highlightLeftInset,
                item.top.toFloat() + MenuFragment.highlightTopInset,
                item.right.toFloat() + MenuFragment.highlightRightInset,
                item.bottom.toFloat() - MenuFragment.highlightBottomInset
            )
            c.drawRoundRect(
                highlightRect,
                MenuFragment.highlightCornerRadius,
                MenuFragment.highlightCornerRadius,
                paint
            )
        }
    }
}
