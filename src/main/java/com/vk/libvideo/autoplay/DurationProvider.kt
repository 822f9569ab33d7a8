/*
 * Returns the play's duration paired with its position, both read on each call.
 */
package com.vk.libvideo.autoplay

private class DurationProvider(private val play: VideoAutoPlay) : () -> Pair<Int, Int> {
    override fun invoke(): Pair<Int, Int> {
        return Pair(play.duration, play.position)
    }
}
