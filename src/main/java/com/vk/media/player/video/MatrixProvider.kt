/*
 * Lets animators and resizers reach a video view through one type. The default view getter casts
 * the implementer itself, so every implementer must be an Android View.
 */
package com.vk.media.player.video

import com.vk.media.player.video.view.VideoTextureView

/**
 * A view that shows video content, and how the content is fitted into it.
 */
interface MatrixProvider {
    var contentScaleType: VideoResizer.VideoFitType
    var fitToBounds: Boolean
    val textureView: VideoTextureView?

    /** The view that shows the content. */
    val view: android.view.View
        get() = this as android.view.View
    fun getContentWidth(): Int
    fun getContentHeight(): Int
}
