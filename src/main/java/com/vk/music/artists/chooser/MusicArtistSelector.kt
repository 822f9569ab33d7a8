/*
 * Turns a track or playlist into its artists and opens one artist's catalog: directly when there
 * is one, and through a chooser when there are several. Inside an AppCompatActivity the chooser is
 * a bottom sheet built from ArtistChooserSheet; elsewhere it is an alert dialog listing the names.
 * Every path ends in openArtist, which adds the launch context's source when one is given.
 */
package com.vk.music.artists.chooser

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.dto.music.Artist
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.MusicArtistCatalogFragment
import com.vk.navigation.Navigator
import com.vk.music.view.v.ItemAdapter
import com.vk.music.view.v.ItemViewHolder
import com.vk.music.view.v.ViewRefs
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
            // Main artists come first, then featured ones, and a null list counts as empty. One
            // main and two featured artists make three, hence the chooser.
            val artists = track.mainArtists.orEmpty() + track.featuredArtists.orEmpty()
            when (artists.size) {
                0 -> return
                1 -> openArtist(activity, artists[0], launchContext)
                else -> choose(activity, artists, launchContext)
            }
        }

        /** The sheet's tag: one chooser at a time. */
        const val tag = "MusicArtistSelector"

        /** Several artists: the chooser sheet (ListItemSelectorBottomSheet) lists them; a tap opens one. */
        private fun choose(activity: Activity, artists: List<Artist>, launchContext: MusicPlaybackLaunchContext?) {
            // show takes an AppCompatActivity, so any other activity gets a plain dialog instead.
            val host = activity as? AppCompatActivity
            if (host == null) {
                // The tapped index picks from the same list the names came from, so each name
                // lines up with its artist.
                VkAlertDialog.Builder(activity)
                    .setTitle(R.string.music_action_artist)
                    .setItems(artists.map { it.name }.toTypedArray()) { _, which -> openArtist(activity, artists[which], launchContext) }
                    .show()
                return
            }
            // The sheet builder gets the tag and a factory for a new ArtistChooserSheet; a tap on
            // a row opens that artist.
            ListItemSelectorBottomSheet.Builder<Artist>(tag) { ArtistChooserSheet() }
                .setItems(artists)
                .setClickListener { openArtist(activity, it, launchContext) }
                .show(host)
        }

        /** A playlist's artists: its main ones, one opened at once or a choice among several. */
        @JvmStatic
        fun open(activity: Activity, playlist: com.vk.dto.music.Playlist, launchContext: MusicPlaybackLaunchContext?) {
            // Only the playlist's main artists count here; featured ones are not looked at.
            val artists = playlist.mainArtists
            when (artists.size) {
                0 -> return
                1 -> openArtist(activity, artists[0], launchContext)
                else -> choose(activity, artists, launchContext)
            }
        }

        private fun openArtist(activity: Activity, artist: Artist, launchContext: MusicPlaybackLaunchContext?) {
            Navigator(MusicArtistCatalogFragment::class.java).apply {
                // The ref is put only with a launch context; without one the catalog gets the
                // artist id alone.
                args.putString(NavigatorKeys.ARTIST_ID, artist.id)
                launchContext?.let { args.putString(NavigatorKeys.REF, it.source) }
            }.open(activity)
        }
    }

    /** The chooser of a track's artists: a row a name; a tap hands the artist on and closes the sheet. */
    class ArtistChooserSheet : ListItemSelectorBottomSheet<Artist>() {
        /**
         * Builds the adapter of the chooser's list with view type t; row ids come from the hash of
         * the artist's name.
         */
        override fun createAdapter(t: Int): ItemAdapter<Artist> =
            ItemAdapter.AdapterBuilder<Artist>(layoutInflater)
                .setLayout(R.layout.music_artist_chooser_item)
                .setViewType(t)
                .setIdResolver { it.name.hashCode().toLong() }
                .setBinder(object : ItemViewHolder.ItemBinder<Artist> {
                    // Only the row view itself is stored, so nextView in bindItem gets the row,
                    // which must be a TextView.
                    override fun createViewRefs(itemView: View): ViewRefs = ViewRefs().addView(itemView)
                    override fun bindItem(viewRefs: ViewRefs, item: Artist, position: Int) {
                        viewRefs.nextView<TextView>().text = item.name
                    }
                })
                .setClickListener { _, artist, _ ->
                    itemClickListener?.invoke(artist)
                    // The listener runs first, then the sheet closes; a sheet with no listener
                    // only closes.
                    dismiss()
                }
                .build()
    }
}
