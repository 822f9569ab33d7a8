package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The app's ViewPager: paging by swipe can be turned off. */
open class VKViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var isSwipeEnabled = true

    override fun onInterceptTouchEvent(ev: android.view.MotionEvent): Boolean = isSwipeEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: android.view.MotionEvent): Boolean = isSwipeEnabled && super.onTouchEvent(ev)
}
