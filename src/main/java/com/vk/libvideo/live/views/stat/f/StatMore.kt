/*
 * A frame view that inflates the stat_more layout into itself and exposes the layout's title text
 * view so a caller can set its text.
 */
package com.vk.libvideo.live.views.stat.f

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.libvideo.R

class StatMore @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    val title: TextView

    init {
        // Inflating with attach set to true puts the layout's views under this frame, which the
        // findViewById lookup below depends on.
        LayoutInflater.from(context).inflate(R.layout.stat_more, this, true)
        title = findViewById(R.id.viewers_more_title)
    }
}
