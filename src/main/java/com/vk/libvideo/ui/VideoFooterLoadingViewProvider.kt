package com.vk.libvideo.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.vk.core.util.Screen

/** The vertical feed's footer while a page loads: a spinner under the last video. */
class VideoFooterLoadingViewProvider : com.vk.lists.FooterLoadingViewProvider() {
    override fun createView(context: Context, parent: ViewGroup): View = FrameLayout(context).apply {
        val pad = Screen.dp(16)
        setPadding(pad, pad, pad, pad)
        addView(ProgressBar(context), FrameLayout.LayoutParams(Screen.dp(32), Screen.dp(32), android.view.Gravity.CENTER))
    }
}
