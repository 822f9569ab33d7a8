/*
 * Draws a divider drawable over RecyclerView children, and overridable hooks decide per adapter
 * position whether it goes at the top or bottom edge and whether it is inset. onDrawOver walks the
 * layout manager's attached children, maps each to its adapter position, computes bounds and hands
 * them to drawDivider. With the default hooks nothing is drawn.
 */
package com.vk.music.m.l

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.core.util.getDrawableCompat
import com.vk.music.R

open class SeparatorItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    private val inset = Screen.dp(16)
    /**
     * Construction throws NotFoundException when the drawable cannot be loaded.
     */
    private val divider = context.getDrawableCompat(R.drawable.music_divider_1) ?: throw Resources.NotFoundException("music_divider_1 not found")
    private val dividerHeight = divider.intrinsicHeight

    protected open fun shouldDrawTop(position: Int) : Boolean = false

    protected open fun shouldDrawBottom(position: Int) : Boolean = false

    protected open fun shouldInset(position: Int) : Boolean = false
    /**
     * The same 16 dp inset is used at both ends; for a child spanning 0 to 1080 px at density 3,
     * an inset divider spans 48 to 1032.
     */
    protected open fun getStartInset(position: Int) : Int = if (shouldInset(position)) inset else 0
    protected open fun getEndInset(position: Int) : Int = if (shouldInset(position)) inset else 0

    protected open fun drawDivider(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        divider.setBounds(left, top, right, bottom)
        divider.draw(canvas)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val lm = parent.layoutManager ?: return

        for (index in 0..lm.childCount - 1) {
            val child = lm.getChildAt(index) ?: continue
            val position = lm.getPosition(child)

            // Children whose position is at or past the item count are skipped; with no adapter
            // the count is 0, so every child is skipped.
            if (position >= (parent.adapter?.itemCount ?: 0)) {
                continue
            }
            val left = child.left + getStartInset(position)
            val right = child.right - getEndInset(position)

            // Only the first matching branch runs, so a position that wants both dividers gets
            // only the top one.
            when {
                // The divider is its intrinsic height and lies inside the child's bounds, flush
                // with the top or bottom edge.
                shouldDrawTop(position) -> drawDivider(c, left, child.top, right, child.top + dividerHeight)
                shouldDrawBottom(position) -> drawDivider(c, left, child.bottom - dividerHeight, right, child.bottom)
            }
        }
    }
}
