/*
 * A ViewGroup that holds no data of its own. onDataChanged rebuilds every child from the adapter,
 * onMeasure stacks rows of columnCount cells to find its height, and onLayout places the cells
 * with the same cell width. All cells are equally wide, and each row is as tall as its tallest
 * cell.
 */
package com.vk.newsfeed.holders.digest.grid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** Lays the cells of a [DigestGridAdapter] out in rows of [columnCount] equal cells, [setItemSpacing] apart. */
class DigestLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    var columnCount = 1
        set(value) {
            // Values below one would divide by zero in cellWidth and in the modulo steps.
            field = value.coerceAtLeast(1)
            requestLayout()
        }
    private var spacing = 0
    private var adapter: DigestGridAdapter? = null

    fun setItemSpacing(spacing: Int) {
        this.spacing = spacing
        requestLayout()
    }

    fun setAdapter(adapter: DigestGridAdapter) {
        this.adapter = adapter
        adapter.attach(this)
        onDataChanged()
    }

    internal fun onDataChanged() {
        removeAllViews()
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) addView(adapter.createView(this, i))
    }

    /**
     * For example, width 1000 with 20 padding on each side, spacing 10 and 3 columns gives (1000 -
     * 40 - 20) / 3 = 313. The result is never negative.
     */
    private fun cellWidth(width: Int): Int = ((width - paddingLeft - paddingRight - spacing * (columnCount - 1)) / columnCount).coerceAtLeast(0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellWidth(width)
        val cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
        var height = paddingTop + paddingBottom
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Cells get an exact width and choose their own height.
            child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            // A row ends at its last column or at the last child, so a short final row is still
            // counted.
            if (i % columnCount == columnCount - 1 || i == childCount - 1) {
                // No spacing is added after the last row. Five cells in 2 columns make 3 rows with
                // 2 gaps.
                height += rowHeight + if (i == childCount - 1) 0 else spacing
                rowHeight = 0
            }
        }
        // Takes the spec's width as it is, whatever the mode.
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellWidth(r - l)
        var top = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            val column = i % columnCount
            val left = paddingLeft + column * (cell + spacing)
            child.layout(left, top, left + cell, top + child.measuredHeight)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
            // Only a full row moves top down. A final partial row has nothing after it to move.
            if (column == columnCount - 1) {
                top += rowHeight + spacing
                rowHeight = 0
            }
        }
    }
}
