/*
 * Ties a bar view to a list through attach, which stores the list and preview and redraws the bar
 * on every scroll. A touch maps the finger's height on the bar to a row, scrolls the list there
 * and shows that row's section letter. onDraw places the thumb from the list's scroll range,
 * extent and offset. Until attach is called, the bar draws nothing and takes no touches.
 */
package com.vk.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A thin bar beside a list: dragging along it scrolls the list to the same share of its rows and
 * shows the row's section letter (the adapter's [SectionLetterProvider]) in the preview view.
 */
class FastScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Gives the letter of the section a row stands in. */
    interface SectionLetterProvider {
        fun getSectionLetter(position: Int): CharSequence
    }

    private var recyclerView: RecyclerView? = null
    private var preview: TextView? = null
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66818C99 }
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = invalidate()
    }

    fun attach(recyclerView: RecyclerView, preview: TextView?) {
        // Drops the listener from an earlier list, so that list no longer redraws the bar.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        this.preview = preview
        preview?.visibility = GONE
        recyclerView.addOnScrollListener(scrollListener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val list = recyclerView ?: return false
        val count = list.adapter?.itemCount ?: 0
        // An empty adapter or a bar not yet laid out has nothing to map, so the touch is not
        // taken.
        if (count == 0 || height == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Clamped share of the bar times the last index: y 150 on a 600 px bar over 101
                // rows gives 0.25 × 100 = row 25.
                val position = ((event.y / height).coerceIn(0f, 1f) * (count - 1)).toInt()
                (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                    ?: list.scrollToPosition(position)
                // An adapter without SectionLetterProvider gives null, which hides the preview.
                val letter = (list.adapter as? SectionLetterProvider)?.getSectionLetter(position)
                preview?.text = letter
                preview?.visibility = if (letter.isNullOrEmpty()) GONE else VISIBLE
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> preview?.visibility = GONE
        }
        // Taking the down lets the later moves and the up reach this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val list = recyclerView ?: return
        val range = list.computeVerticalScrollRange()
        val extent = list.computeVerticalScrollExtent()
        if (range <= extent || range == 0) return
        // The visible share of the bar, at least the bar's width: height 600, extent 1000 and
        // range 5000 give 120.
        val thumb = maxOf(height * extent / range, width)
        // With those numbers, offset 2000 gives (600 - 120) × 2000 / 4000 = 240.
        val top = (height - thumb) * list.computeVerticalScrollOffset() / (range - extent)
        canvas.drawRect(0f, top.toFloat(), width.toFloat(), (top + thumb).toFloat(), thumbPaint)
    }
}
