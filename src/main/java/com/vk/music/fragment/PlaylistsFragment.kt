package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.audio.AudioGetCatalogBlockPlaylists
import com.vk.api.audio.AudioGetUserPlaylists
import com.vk.api.base.ApiRequest
import com.vk.bridges.AuthBridge
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.UserPlaylists
import com.vk.music.AudioPlayerActivity
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.playlist.MusicPlaylistsModelImpl
import com.vk.music.playlist.PlaylistsContainer
import com.vk.music.playlist.PlaylistsModel
import com.vk.music.stats.MusicStatsRefer
import com.vk.navigation.Navigator

/**
 * The user's playlists (PlaylistsContainer on MusicPlaylistsModelImpl): page by page, by filter
 * (own, all, recently added, recently played); opened for a section, the section's playlists under
 * its title, from its first, with no filters. In pick mode a tap hands the playlist back to the
 * screen that asked (as the "result" extra), except the playlist the tracks come from; otherwise
 * a tap opens the playlist.
 */
class PlaylistsFragment : FragmentImpl() {

    private var model: PlaylistsModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        val userId = AuthBridge.get().getUserId()
        val ownerId = args.getInt(KEY_OWNER_ID, userId)
        val refer = MusicPlaybackLaunchContext.fromSource(args.getString(KEY_REFER).orEmpty())
        val sectionId = args.getString(KEY_SECTION_ID)
        val model = MusicPlaylistsModelImpl.Builder(RequestFactory(ownerId, sectionId), refer)
            .setRefreshing(args.getBoolean(KEY_PICK_MODE))
            .setLoadingMore(sectionId != null)
            .setEditable(ownerId == userId)
            .setFromPlaylistId(if (args.containsKey(KEY_PLAYLIST_ID)) args.getLong(KEY_PLAYLIST_ID) else null)
            .setTracks(args.getParcelableArrayList<MusicTrack>(KEY_TRACKS))
            .setTitle(args.getString(KEY_TITLE))
            .build()
        this.model = model
        return PlaylistsContainer(this, model, MusicPlaybackLaunchContext.COLLECTION,
            Music.Dependencies.playerModelFactory.createPlayerModel(), Music.Dependencies.boomModel).apply {
            id = com.vtosters.lite.R.id.music_playlists_list
        }
    }

    override fun onDestroyView() {
        model?.onDestroy()
        model = null
        super.onDestroyView()
    }

    /** A page of the section's playlists, or of the owner's of the filter the list shows (the container's codes). */
    private class RequestFactory(private val ownerId: Int, private val sectionId: String?) : PlaylistsModel.RequestFactory<UserPlaylists> {
        override fun createRequest(model: PlaylistsModel, nextFrom: String?, count: Int, filter: Int): ApiRequest<UserPlaylists> =
            if (sectionId != null) AudioGetCatalogBlockPlaylists(sectionId, nextFrom, count)
            else AudioGetUserPlaylists(ownerId, filterName(filter), nextFrom, count)
    }

    /** The playlists screen, in its own window (to be picked from, with a result). */
    class Builder : Navigator(PlaylistsFragment::class.java, AudioPlayerActivity::class.java) {
        fun setPlaylistId(id: Long?): Builder = apply { if (id != null) args.putLong(KEY_PLAYLIST_ID, id) }

        fun setTracks(tracks: ArrayList<MusicTrack>): Builder = apply { args.putParcelableArrayList(KEY_TRACKS, tracks) }

        fun setPickMode(pick: Boolean): Builder = apply { args.putBoolean(KEY_PICK_MODE, pick) }

        fun setOwnerId(ownerId: Int): Builder = apply { args.putInt(KEY_OWNER_ID, ownerId) }

        /** A section's playlists ("show all"): where they are played from, the section, its next page and title. */
        fun refer(refer: MusicStatsRefer): Builder = apply { args.putString(KEY_REFER, refer.source) }

        fun sectionId(id: String?): Builder = apply { args.putString(KEY_SECTION_ID, id) }

        fun nextFrom(nextFrom: String?): Builder = apply { args.putString(KEY_NEXT_FROM, nextFrom) }

        fun title(title: String?): Builder = apply { args.putString(KEY_TITLE, title) }
    }

    companion object {
        const val RESULT = "result"
        private const val KEY_PLAYLIST_ID = "playlist_id"
        private const val KEY_TRACKS = "tracks"
        private const val KEY_PICK_MODE = "pick_mode"
        private const val KEY_OWNER_ID = "owner_id"
        private const val KEY_REFER = "refer"
        private const val KEY_SECTION_ID = "section_id"
        private const val KEY_NEXT_FROM = "next_from"
        private const val KEY_TITLE = "title"

        /** The container's filter codes: 0 own, 1 recently added, 2 recently played, 3 all. */
        @JvmStatic
        fun filterName(filter: Int): String = when (filter) {
            0 -> "owned"
            1 -> "followed"
            2 -> "played"
            else -> "all"
        }
    }
}
