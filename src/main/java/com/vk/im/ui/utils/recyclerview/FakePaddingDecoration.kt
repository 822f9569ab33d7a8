/*
 * Adds the top offset to the first adapter position and the bottom offset to the last, leaving
 * other rows untouched.
 */
package com.vk.im.ui.utils.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space over the first row and under the last one, scrolling with the list (unlike a padding). */
class FakePaddingDecoration(private val top: Int = 0, private val bottom: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no extra space.
        if (position == RecyclerView.NO_POSITION) return
        if (position == 0) outRect.top += top
        // With a single item, both offsets go to the same row.
        if (position == state.itemCount - 1) outRect.bottom += bottom
    }
}
