/*
 * A horizontal scroll view that holds one LinearLayout row. The row has the content view at index
 * 0, stretched to the scroll view's width, followed by the buttons. Scrolling right by the
 * buttons' total width reveals them. Listeners hear of every scroll change and every reset, which
 * callers such as SwipeHelper drive.
 */
package com.vk.core.ui.swipes

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A row whose content can be swiped aside to reveal buttons on its right. The content takes the
 * row's whole width; scrolling to the right shows the buttons.
 */
class ButtonsSwipeView(context: Context) : HorizontalScrollView(context) {

    /** Told of the row's scrolling and of its return to the closed position. */
    interface SwipeListener {
        fun onSwipeReset()

        fun onScrolled(view: View, dx: Int, dy: Int, scrollOffsetX: Int, scrollOffsetY: Int)
    }

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var contentView: View? = null
    /**
     * Kept so that the next setRightViews can remove exactly the old buttons from the row.
     */
    private val rightViews = ArrayList<View>()
    /**
     * Listeners are only ever added, never removed.
     */
    private val listeners = ArrayList<SwipeListener>()

    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setContentView(view: View) {
        contentView?.let { row.removeView(it) }
        contentView = view
        // The width of 0 here is replaced in onMeasure by the scroll view's own width.
        row.addView(view, 0, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setRightViews(views: List<View>) {
        rightViews.forEach { row.removeView(it) }
        rightViews.clear()
        rightViews.addAll(views)
        views.forEach { row.addView(it) }
    }

    fun addSwipeStateListener(listener: SwipeListener) {
        listeners.add(listener)
    }

    /** The scroll offset of the closed row. */
    fun getInitialScrollOffset(): Int = 0

    /** How far the row opens: the width of its buttons. */
    fun getOpenScrollOffset(): Int = rightViews.sumOf { it.width }

    fun reset() {
        scrollTo(getInitialScrollOffset(), 0)
        listeners.forEach { it.onSwipeReset() }
    }

    fun smoothReset() {
        smoothScrollTo(getInitialScrollOffset(), 0)
        // Listeners are told at once, before the smooth scroll finishes.
        listeners.forEach { it.onSwipeReset() }
    }

    fun smoothOpen() {
        // No listener is called here; only resets are announced.
        smoothScrollTo(getOpenScrollOffset(), 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The content is as wide as the row itself, so the buttons start beyond its right edge.
        contentView?.let {
            val params = it.layoutParams
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // The params width is written only when it differs from the measured width.
            if (params.width != width) params.width = width
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listeners.forEach { it.onScrolled(this, l - oldl, t - oldt, l, t) }
    }
}
