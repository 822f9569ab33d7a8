package com.vk.music.artists.chooser

import android.app.Activity
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.dto.music.Artist
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.MusicArtistCatalogFragment
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.R

/**
 * Opens the page of a track's artist: at once when the track names one artist, after a choice
 * among them when it names several; a track without artists opens nothing.
 */
class MusicArtistSelector private constructor() {

    companion object {
        @JvmStatic
        fun open(activity: Activity, track: MusicTrack, launchContext: MusicPlaybackLaunchContext?) {
            val artists = track.mainArtists.orEmpty() + track.featuredArtists.orEmpty()
            when (artists.size) {
                0 -> return
                1 -> openArtist(activity, artists[0], launchContext)
                else -> VkAlertDialog.Builder(activity)
                    .setTitle(R.string.music_action_artist)
                    .setItems(artists.map { it.name }.toTypedArray()) { _, which -> openArtist(activity, artists[which], launchContext) }
                    .show()
            }
        }

        /** A playlist's artists: its main ones, one opened at once or a choice among several. */
        @JvmStatic
        fun open(activity: Activity, playlist: com.vk.dto.music.Playlist, launchContext: MusicPlaybackLaunchContext?) {
            val artists = playlist.mainArtists
            when (artists.size) {
                0 -> return
                1 -> openArtist(activity, artists[0], launchContext)
                else -> VkAlertDialog.Builder(activity)
                    .setTitle(R.string.music_action_artist)
                    .setItems(artists.map { it.name }.toTypedArray()) { _, which -> openArtist(activity, artists[which], launchContext) }
                    .show()
            }
        }

        private fun openArtist(activity: Activity, artist: Artist, launchContext: MusicPlaybackLaunchContext?) {
            Navigator(MusicArtistCatalogFragment::class.java).apply {
                args.putString(NavigatorKeys.ARTIST_ID, artist.id)
                launchContext?.let { args.putString(NavigatorKeys.REF, it.source) }
            }.open(activity)
        }
    }
}
