/*
 * Declares what the episode screen calls on its presenter, from loading and playback to opening
 * other episodes and releasing.
 */
package com.vk.music.podcasts.episode

import base.mvp.contract.BaseScreenContract
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastPage
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel

/** The presenter of an episode's screen: loads its page, plays, saves to faves, opens the other episodes. */
interface PodcastEpisodePresenterContract : BaseScreenContract {

    /** The episode to show; the page loads once the screen starts. */
    fun load(ownerId: Int, episodeId: Int)

    /** Plays the track with the queue; the source type (16 a row, 32 its button, 64 the header) names where it was started. */
    fun playTrackFrom(track: MusicTrack, queue: List<MusicTrack>, sourceType: Int)

    /**
     * The page from the last reload, or null before one has arrived.
     */
    fun getPodcastPage(): PodcastPage?

    fun toggleFave(track: MusicTrack)

    /**
     * Passed on when another episode's screen is opened.
     */
    fun getLaunchContext(): MusicPlaybackLaunchContext

    /** Opens the tapped episode's screen. */
    fun onTrackClick(track: MusicTrack, fragment: FragmentImpl)

    /**
     * The player whose state the header reads to show play or pause.
     */
    fun getPlayerModel(): PlayerModel

    /** Stops what the presenter runs for the screen's view. */
    fun release()
}
