package com.vk.music.podcasts.list

import base.mvp.contract.BaseScreenContract
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.common.MusicTrackModel
import com.vk.music.player.PlayerModel

/**
 * The presenter of a podcast's episode list. The Kotlin twin of PodcastEpisodesListScreenContract.java
 * (left out in compile-excludes.txt): its implementer gives the members as properties, which a Java
 * interface can't take.
 */
interface PodcastEpisodesListScreenContract : BaseScreenContract {
    val trackModel: MusicTrackModel

    /** "recent" or "popular". */
    var order: String

    val playerModel: PlayerModel

    /** The fragment is passed for each call, so the contract keeps no reference to it. */
    fun playTrack(track: MusicTrack, fragment: FragmentImpl)

    /** The podcast's owner. */
    var position: Int

    val launchContext: MusicPlaybackLaunchContext
}
