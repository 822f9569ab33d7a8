/*
 * Hands each ExoPlayerBase it is invoked with to the wrapped play's onReassignSource.
 */
package com.vk.libvideo.autoplay

import com.vk.media.player.ExoPlayerBase

private class PrepareReassignListener(private val play: VideoAutoPlay) : (ExoPlayerBase) -> Unit {
    override fun invoke(p1: ExoPlayerBase) {
        play.onReassignSource(p1)
    }
}
