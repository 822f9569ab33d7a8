/*
 * Mutable holder for the details of one music playback, such as track id, position, duration,
 * launch context, loop mode and source strings, from which a screen name can be derived.
 */
package com.vk.music.stats.i

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.LoopMode

class MusicPlaybackParams {
    /**
     * Lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mid: String
    var isPlayerVisible: Boolean = false
    var isBackground: Boolean = false
    var launchContext: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.NONE
    var loopMode: LoopMode? = LoopMode.NONE
    var position: Long = 0
    var duration: Long = 0
    var title: String? = null
    var startTime: Long = 0
    var section: String? = null
    var source: String? = null
    var referrer: String? = null

    // Screen the playback happens on: background, full-screen player or the app itself
    fun getScreenName(): String {
        return when {
            // Background wins over the launch context: with isBackground true and flag 1 set, the
            // result is "background".
            isBackground -> "background"
            launchContext.hasFlag(1) -> "fullscreen"
            else -> "app"
        }
    }
}
