/*
 * Every touch goes through a GestureDetector. Its long press picks the row under the finger and
 * sets the longtap flag. From then on the list takes the gesture and reports row changes instead
 * of scrolling, until the finger lifts or the gesture is cancelled.
 */
package com.vk.stickers

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that tells a long press on its rows: the row pressed, then each row the finger moves onto
 * while it stays down, and the end when it lifts. Meanwhile the list does not scroll.
 */
class LongtapRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface LongtapListener {
        fun onLongtapStart()
        fun onLongtapItem(view: View)
        fun onLongtapEnd()
    }

    private var listener: LongtapListener? = null
    private var longtap = false
    private var current: View? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            // A long press over a gap between rows starts nothing.
            val child = findChildViewUnder(e.x, e.y) ?: return
            longtap = true
            current = child
            // Stops parent views, such as a pager, from taking over the gesture while the finger
            // stays down.
            parent?.requestDisallowInterceptTouchEvent(true)
            listener?.onLongtapStart()
            listener?.onLongtapItem(child)
        }
    })

    fun setLongtapListener(listener: LongtapListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        // Once the long press has fired, returning true sends the rest of the gesture to
        // onTouchEvent instead of to the rows.
        return longtap || super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        if (!longtap) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = findChildViewUnder(e.x, e.y)
                // Moving over a gap or staying on the same row sends nothing; each new row is
                // reported once.
                if (child != null && child !== current) {
                    current = child
                    listener?.onLongtapItem(child)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Up and cancel both end the long tap, so each onLongtapStart is followed by
                // onLongtapEnd however the gesture finishes.
                longtap = false
                current = null
                listener?.onLongtapEnd()
            }
        }
        // Every event of a long tap is consumed, so the list can't scroll during it.
        return true
    }
}
