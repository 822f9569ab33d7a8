/*
 * Attaches a touch listener that snaps a ButtonsSwipeView open or closed on finger up or cancel,
 * depending on how far it has scrolled.
 */
package com.vk.core.ui.swipes

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent

/** Settles a swiped [ButtonsSwipeView] when the finger lifts: open past half its buttons, else closed. */
class SwipeHelper(@Suppress("UNUSED_PARAMETER") context: Context) {

    @SuppressLint("ClickableViewAccessibility")
    fun attach(view: ButtonsSwipeView) {
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                val open = view.getOpenScrollOffset()
                // Posted so that the snap runs after the scroll view, which still gets this event
                // because the listener returns false. For example, with an open offset of 200,
                // scrollX 120 opens and 90 closes.
                v.post {
                    if (open > 0 && view.scrollX > open / 2) view.smoothOpen() else view.smoothReset()
                }
            }
            false
        }
    }
}
