/*
 * Decides in onInterceptTouchEvent whether a touch becomes a swipe and then handles it in
 * onTouchEvent, with downX, downY and dragging shared between them. Children get the touch until
 * the swipe starts; from then on this layout takes the rest of the gesture.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vtosters.lite.R

/**
 * A row whose content (the child R.id.container) can be dragged towards the start to reveal what
 * lies behind it; let go past [ACTION_DP] dp, the drag runs [Callback.refreshThreadViews] (an
 * inline comment: reply to it). The content then slides back.
 */
class FrameLayoutSwiped(context: Context) : FrameLayout(context) {

    interface Callback {
        fun canSwipe(): Boolean

        fun refreshThreadViews()
    }

    /**
     * Without a callback no swipe starts, since canSwipe is read through it.
     */
    var callback: Callback? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    /**
     * Looked up on each use; if there is no such child, moves and the slide back do nothing.
     */
    private val content: View?
        get() = findViewById(R.id.container)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = downX - ev.x
                // A swipe starts only when the callback allows it, the finger has moved left by
                // more than the touch slop, and it has moved more horizontally than vertically.
                // With a slop of 16, left 20 px and down 5 px starts it; left 20 and down 30 does
                // not.
                if (!dragging && callback?.canSwipe() == true && dx > touchSlop && dx > Math.abs(ev.y - downY)) {
                    dragging = true
                    // Keeps a scrolling parent from taking the gesture over once the swipe is on.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        // Returning true here sends the rest of the gesture to onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        val limit = Screen.dp(ACTION_DP).toFloat()
        when (event.actionMasked) {
            // The content follows the finger left, never right, and stops at one and a half times
            // the limit. With a limit of 144 px, a 100 px drag moves it 100 px and a 300 px drag
            // moves it 216 px.
            MotionEvent.ACTION_MOVE -> content?.translationX = -Math.min(limit * 1.5f, Math.max(0f, downX - event.x))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a release at or past the limit acts; a cancel just slides back.
                if (event.actionMasked == MotionEvent.ACTION_UP && downX - event.x >= limit) callback?.refreshThreadViews()
                content?.animate()?.translationX(0f)?.setDuration(150)?.start()
                dragging = false
            }
        }
        return true
    }

    companion object {
        private const val ACTION_DP = 48
    }
}
