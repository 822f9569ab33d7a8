/*
 * Switches touch handling off for the whole subtree. While off, the frame intercepts every event
 * so its children never see it, and then consumes the event itself; while on, both calls defer to
 * FrameLayout.
 */
package com.vk.common.view.disableable

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/** A frame whose children take no touches while it is switched off ([setTouchEnabled]). */
class DisableableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var touchEnabled = true

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = !touchEnabled || super.onInterceptTouchEvent(ev)

    /**
     * Returning true while off keeps the gesture in this frame, so touches don't fall through to
     * views behind it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean = if (touchEnabled) super.onTouchEvent(event) else true
}
