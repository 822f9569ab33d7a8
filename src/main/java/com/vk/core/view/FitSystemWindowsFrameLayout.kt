package com.vk.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The frame of a screen that fits the system windows; while [interceptTouchEvents] is set, it
 * takes every touch so that the views inside it get none.
 */
open class FitSystemWindowsFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var interceptTouchEvents = false

    init {
        fitsSystemWindows = true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = interceptTouchEvents || super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = interceptTouchEvents || super.onTouchEvent(event)
}
