package com.vk.libvideo.live.views.stat.f

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.libvideo.R.id as IdRes2
import com.vk.libvideo.R.layout as LayoutRes2

class StatMore @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    val title: TextView

    init {
        // The layout is inflated into this view itself, so the title lookup below finds its child
        // only after this call.
        LayoutInflater.from(context).inflate(LayoutRes2.stat_more, this, true)
        title = findViewById(IdRes2.viewers_more_title)
    }
}
