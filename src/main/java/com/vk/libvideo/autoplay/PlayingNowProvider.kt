/*
 * Asks AutoPlayInstanceHolder.instance on each call whether the wrapped play is playing now.
 */
package com.vk.libvideo.autoplay

private class PlayingNowProvider(private val play: VideoAutoPlay) : () -> Boolean {
    override fun invoke(): Boolean {
        return AutoPlayInstanceHolder.instance.isPlayingNow(play)
    }
}
