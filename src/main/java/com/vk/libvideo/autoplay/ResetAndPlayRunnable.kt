/*
 * Resets the play's player, detaches its texture view, then sets autoPlayState to PLAY; with a
 * null player only the state changes.
 */
package com.vk.libvideo.autoplay

import com.vk.media.player.video.view.VideoTextureView

private class ResetAndPlayRunnable(private val speed: Float, private val play: VideoAutoPlay) : Runnable {
    override fun run() {
        play.player?.reset()
        play.player?.setTextureView(null as VideoTextureView?)
        play.autoPlayState = VideoAutoPlay.AutoPlayState.PLAY
    }
}
