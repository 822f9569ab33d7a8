/*
 * Returns the play's texture view on each call, or null when textureViewReference is null or its
 * get yields null.
 */
package com.vk.libvideo.autoplay

import com.vk.media.player.video.view.VideoTextureView

private class ViewProvider(private val play: VideoAutoPlay) : () -> VideoTextureView? {
    override fun invoke(): VideoTextureView? {
        return play.textureViewReference?.get()
    }
}
