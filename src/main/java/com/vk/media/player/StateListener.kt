/*
 * Every callback has an empty default body, so an implementer overrides only the events it needs.
 * All but onCompletion receive the reporting player, so one listener can serve several players.
 */
package com.vk.media.player

/**
 * What a player tells about its playback: buffering, position, sizes, completion and errors.
 */
interface StateListener {
    fun onBufferingStart(player: ExoPlayerBase) {}
    fun onBufferingEnd(player: ExoPlayerBase) {}
    fun onBufferingUpdate(player: ExoPlayerBase, percent: Int) {}
    fun onPositionUpdate(player: ExoPlayerBase, position: Int, duration: Int) {}
    fun onPlayerEvent(player: ExoPlayerBase, event: Int) {}
    fun onVideoSizeChanged(player: ExoPlayerBase, width: Int, height: Int) {}
    fun onDisplaySizeChanged(player: ExoPlayerBase, width: Int, height: Int) {}
    fun onError(player: ExoPlayerBase, code: Int) {}
    fun onCompletion() {}
}
