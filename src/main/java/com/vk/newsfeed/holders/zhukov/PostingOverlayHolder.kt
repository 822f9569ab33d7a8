package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A layer over an attachment's preview in the composer: while active it covers the preview and
 * takes its taps (to [clickListener]), so the preview itself (a GIF that would open the viewer)
 * is not tapped.
 */
class PostingOverlayHolder(layout: ViewGroup, clickListener: View.OnClickListener) {
    private val overlay = View(layout.context).apply {
        setOnClickListener(clickListener)
        visibility = View.GONE
    }

    init {
        layout.addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setActive(active: Boolean) {
        overlay.visibility = if (active) View.VISIBLE else View.GONE
    }
}
