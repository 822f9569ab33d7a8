/*
 * Holds the episode set by setTrack and its launch context, which onTimeCodeClick uses to start or
 * resume that episode in the player.
 */
package com.vk.common.listeners

import android.content.Context
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel

/**
 * A tap on a time code of a podcast episode's text: plays the episode ([setTrack]) unless it is
 * already the player's track. The player model has no seek to a position, so it plays from where
 * the player is.
 */
class PodcastTimeCodeClickListener(@Suppress("UNUSED_PARAMETER") context: Context, private val playerModel: PlayerModel) {

    private var track: MusicTrack? = null
    private var launchContext: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.NONE

    fun setTrack(track: MusicTrack, launchContext: MusicPlaybackLaunchContext) {
        this.track = track
        this.launchContext = launchContext
    }

    fun onTimeCodeClick(@Suppress("UNUSED_PARAMETER") seconds: Int) {
        // Taps before setTrack do nothing.
        val track = track ?: return
        // When the player holds another track or none, this episode starts with its launch
        // context; when it holds this one, playback resumes.
        if (playerModel.currentTrack != track) playerModel.playTrack(track, null, launchContext)
        else playerModel.resumePlayback()
    }
}
