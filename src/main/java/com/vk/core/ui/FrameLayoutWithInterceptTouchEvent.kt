/*
 * A FrameLayout that hands its interception decision to an optional touch listener. It falls back
 * to the normal behaviour when the listener declines or is absent.
 */
package com.vk.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/** A frame that shows each touch to a listener before its children get it; the listener may take it (true). */
class FrameLayoutWithInterceptTouchEvent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var interceptListener: View.OnTouchListener? = null

    fun setInterceptTouchEventListener(listener: View.OnTouchListener?) {
        interceptListener = listener
    }

    /**
     * Once this returns true, the children get a cancel, and later events of the gesture go to
     * this frame's onTouchEvent instead of here.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        interceptListener?.onTouch(this, ev) == true || super.onInterceptTouchEvent(ev)
}
