// Stand-in: the separate music app that these calls hand a track or playlist to is not in this
// build. Nothing is handed on and nothing plays there.
package com.vk.music.common

import android.content.Context
import com.vk.dto.music.MusicTrack

/**
 * Each method returns at once, ignoring every argument, a null hash or mplc included.
 */
class BoomModelStandIn : BoomModel {
    override fun startPlayback(context: Context, userId: Int, audioId: Int, hash: String?, from: BoomModel.From, mplc: MusicPlaybackLaunchContext?) {}

    override fun play(context: Context, track: MusicTrack, from: BoomModel.From, mplc: MusicPlaybackLaunchContext?) {}

    /**
     * Opens nothing and leaves the context untouched.
     */
    override fun openPlayer(context: Context, from: BoomModel.From) {}

    /**
     * Always false, as no call here starts anything.
     */
    override fun isPlaying(): Boolean = false
}
