package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The strip under the player that shows an ad's text while an ad section plays; hidden otherwise. */
class VideoPlayerAdsPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    init {
        visibility = GONE
    }
}
