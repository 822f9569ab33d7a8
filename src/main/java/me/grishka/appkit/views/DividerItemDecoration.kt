/*
 * Reserves space below chosen rows and paints a divider drawable into it. getItemOffsets and
 * onDraw share hasDivider, so every row that gets a divider also gets space for it. Without a
 * Provider, every row that has a position gets a divider.
 */
package me.grishka.appkit.views

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider], [height] pixels high, under the rows that the [Provider] lets through, inset by
 * the padding ([setPadding]).
 */
class DividerItemDecoration(private val divider: Drawable, private val height: Int) : RecyclerView.ItemDecoration() {

    /** Which rows get a divider under them. */
    interface Provider {
        fun needDrawDividerAfter(position: Int): Boolean
    }

    private var filter: Provider? = null
    private val padding = Rect()

    /** The divider's insets from the list's sides. */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding.set(left, top, right, bottom)
    }

    fun setProvider(filter: Provider?) {
        this.filter = filter
    }

    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, e.g. one being removed, never gets a divider; a null
        // filter allows every other row.
        return position != RecyclerView.NO_POSITION && filter?.needDrawDividerAfter(position) ?: true
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set; left, top and right stay zero.
        outRect.set(0, 0, 0, if (hasDivider(parent, view)) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            // The divider starts padding.top below the child, e.g. child bottom 300, padding.top 4
            // and height 2 place it from 304 to 306.
            val top = child.bottom + padding.top
            // Spans the list's width minus its own left and right padding and the left and right
            // insets.
            divider.setBounds(parent.paddingLeft + padding.left, top, parent.width - parent.paddingRight - padding.right, top + height)
            divider.draw(c)
        }
    }
}
