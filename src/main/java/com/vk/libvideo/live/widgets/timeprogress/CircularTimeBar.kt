package com.vk.libvideo.live.widgets.timeprogress

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A view that shows a [CircularTimeDrawable] countdown ring. */
class CircularTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val circularTimeDrawable = CircularTimeDrawable()

    init {
        background = circularTimeDrawable
    }
}
