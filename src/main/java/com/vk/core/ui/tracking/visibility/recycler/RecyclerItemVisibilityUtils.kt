/*
 * A geometric test of how much of a list row lies inside the list's own bounds.
 */
package com.vk.core.ui.tracking.visibility.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

object RecyclerItemVisibilityUtils {

    /**
     * Whether a row counts as visible in its list: more than horizontalThreshold of its width and
     * more than verticalThreshold of its height lie inside the list's bounds.
     */
    @JvmStatic
    fun computeVisibility(recyclerView: RecyclerView, itemView: View, horizontalThreshold: Float, verticalThreshold: Float): Boolean {
        // Only direct children qualify, since left and top are in the parent's coordinates. Rows
        // of zero size never count.
        if (itemView.width == 0 || itemView.height == 0 || itemView.parent !== recyclerView) {
            return false
        }
        val list = Rect(0, 0, recyclerView.width, recyclerView.height)
        val item = Rect(itemView.left, itemView.top, itemView.right, itemView.bottom)
        // intersect shrinks item to the overlap, or returns false when there is none.
        if (!item.intersect(list)) {
            return false
        }
        // For example, a row 100 tall with its top at -40 keeps 60, and at a threshold of 0.5 that
        // passes because 60 > 50.
        return item.width() > itemView.width * horizontalThreshold && item.height() > itemView.height * verticalThreshold
    }
}
