/*
 * A frame view that inflates the stat_title layout into itself and exposes the layout's title text
 * view for callers to set.
 */
package com.vk.libvideo.live.views.stat.f

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.libvideo.R

class StatTitle @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    val title: TextView

    init {
        // Attaching the inflated views to this frame first is what lets the following findViewById
        // call find the title.
        LayoutInflater.from(context).inflate(R.layout.stat_title, this, true)
        title = findViewById(R.id.viewers_title_title)
    }

}
