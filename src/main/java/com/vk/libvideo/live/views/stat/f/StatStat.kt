/*
 * A horizontal row view that inflates stat_stat into itself and exposes its title and count text
 * views, so a caller can fill in a label and its number after construction.
 */
package com.vk.libvideo.live.views.stat.f

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.libvideo.R

class StatStat @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    val title: TextView
    val count: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.stat_stat, this, true)
        // Orientation is set in code, so the row stays horizontal whatever orientation the XML
        // attributes supply.
        orientation = HORIZONTAL

        title = findViewById(R.id.viewers_stat_title)
        count = findViewById(R.id.viewers_stat_count)
    }
}
