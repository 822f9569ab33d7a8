/*
 * Remembers which podcast episode the full-screen player shows and logs its showing and hiding
 * through MusicLogger; a hide is logged only after a matching show.
 */
package com.vtosters.lite.audio.player

import com.vk.music.logger.MusicLogger
import com.vk.music.player.PlayerModel

/** Notes when the full-screen player shows a podcast episode and when it is hidden again. */
object PodcastStatSender {

    /** The episode's full id while the player screen shows it, else null. */
    @JvmStatic
    var shownEpisode: String? = null
        private set

    @JvmStatic
    fun onScreenShown(playerModel: PlayerModel) {
        val track = playerModel.currentTrack
        // A track that is absent or not a podcast clears the value, so nothing is logged for it.
        shownEpisode = if (track != null && track.isPodcast) track.mid() else null
        shownEpisode?.let { MusicLogger.d("podcast player shown", it) }
    }

    @JvmStatic
    fun onScreenHidden(playerModel: PlayerModel) {
        shownEpisode?.let { MusicLogger.d("podcast player hidden", it) }
        shownEpisode = null
    }
}
