/*
 * Reserves a fixed band above every item that has a section header and paints that item's title
 * into the band after the items are drawn. getItemOffsets and onDrawOver both ask
 * hasSectionHeader, so an item gets room exactly when it gets a title, and both overridable
 * lookups steer the two together. When sticky, the first laid-out child with a valid position also
 * decides a title pinned near the top. drawTitle centres each title vertically in a band of the
 * same height.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/**
 * Section titles over a list's items: an item that starts a section gets room above it and its
 * title is drawn there. Titles are kept by item position unless a subclass tells them otherwise
 * ([getSectionTitle], [isSectionStart]). When [sticky], the title of the section at the top stays
 * drawn at the top (not above [setUpperBoundary]); with [withBackground] a title has a plain band
 * behind it.
 */
open class SectionsItemDecoration(
    protected val context: Context,
    private val sticky: Boolean,
    private val withBackground: Boolean
) : RecyclerView.ItemDecoration() {

    private var sections: SparseArray<out CharSequence> = SparseArray()
    private var upperBoundary = 0
    /**
     * Both the room above a header item and the painted band use this height, so a title fills
     * exactly the space made for it.
     */
    private val height = Screen.dp(32)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = Screen.dp(14).toFloat()
        color = 0xFF818C99.toInt()
    }
    private val backgroundPaint = Paint().apply { color = 0xFFF5F6F8.toInt() }

    fun setUpperBoundary(px: Int) {
        upperBoundary = px
    }

    fun setSections(sections: SparseArray<out CharSequence>) {
        this.sections = sections
    }

    fun getSections(): SparseArray<out CharSequence> = sections

    fun getDecorationHeight(): Int = height

    open fun getSectionTitle(position: Int, isAfterDecoratedView: Boolean, parent: RecyclerView): CharSequence? =
        sections.get(position)

    open fun isSectionStart(position: Int, parent: RecyclerView): Boolean = sections.indexOfKey(position) >= 0

    /**
     * A section start whose title is null gets neither room nor a title.
     */
    fun hasSectionHeader(position: Int, parent: RecyclerView): Boolean =
        isSectionStart(position, parent) && getSectionTitle(position, false, parent) != null

    @Suppress("OverridingDeprecatedMember")
    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        // A position below zero, such as RecyclerView.NO_POSITION, gets no room.
        outRect.set(0, if (position >= 0 && hasSectionHeader(position, parent)) height else 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without sticky the pinned title counts as already drawn. With sticky, only the first
        // child with a valid position is ever checked for it.
        var stickyDrawn = !sticky
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0) continue
            if (!stickyDrawn) {
                stickyDrawn = true
                // The title of the section the top item belongs to, pushed up by the next one.
                val start = (position downTo 0).firstOrNull { hasSectionHeader(it, parent) }
                // When the top child starts its own section, start equals position and its title
                // is drawn normally below. Otherwise the nearest earlier start's title is pinned
                // at the upper boundary, never above 0, and the child is skipped, since it has no
                // header of its own.
                if (start != null && start != position) {
                    drawTitle(c, parent, getSectionTitle(start, true, parent), maxOf(upperBoundary, 0), child)
                    continue
                }
            }
            if (hasSectionHeader(position, parent)) {
                drawTitle(c, parent, getSectionTitle(position, false, parent), child.top - height, child)
            }
        }
    }

    private fun drawTitle(c: Canvas, parent: RecyclerView, title: CharSequence?, top: Int, child: View) {
        title ?: return
        if (withBackground) {
            // The band spans the list's width inside its horizontal padding.
            c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(),
                (top + height).toFloat(), backgroundPaint)
        }
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down to
        // centre the glyphs: with ascent -13 and descent 3, the baseline sits 5 px below the
        // band's middle.
        val baseline = top + height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        c.drawText(title, 0, title.length, (parent.paddingLeft + Screen.dp(16)).toFloat(), baseline, textPaint)
    }
}
