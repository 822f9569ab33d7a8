package com.vk.media.player.video

import com.vk.media.player.video.view.VideoTextureView

/**
 * A view that shows video content, and how the content is fitted into it.
 */
interface MatrixProvider {
    var contentScaleType: VideoResizer.VideoFitType
    var fitToBounds: Boolean
    val textureView: VideoTextureView
    fun getContentWidth(): Int
    fun getContentHeight(): Int
}
