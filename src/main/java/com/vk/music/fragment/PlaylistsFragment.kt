package com.vk.music.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.audio.AudioGetPlaylists
import com.vk.bridges.AuthBridge
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.AudioPlayerActivity
import com.vk.music.logger.MusicLogger
import com.vk.music.stats.MusicStatsRefer
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.navigation.Navigator
import com.vtosters.lite.R
import io.reactivex.disposables.Disposable

/**
 * The user's playlists. In pick mode a tap hands the playlist back to the screen that asked (as
 * the "result" extra), except the playlist the tracks come from; otherwise a tap opens the playlist.
 */
class PlaylistsFragment : Fragment() {

    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context).apply {
            id = R.id.music_playlists_list
            layoutManager = LinearLayoutManager(inflater.context)
        }
        val adapter = Adapter()
        list.adapter = adapter
        request = AudioGetPlaylists(AuthBridge.get().getUserId(), 0, PAGE_SIZE).toUiObservable()
            .subscribe({ adapter.setItems(it) }, { MusicLogger.logError(it) })
        return list
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    private fun onPlaylistClick(playlist: Playlist) {
        val args = arguments ?: Bundle()
        val activity = activity ?: return
        if (!args.getBoolean(KEY_PICK_MODE)) {
            MusicPlaylistFragment.MusicPlaylistBuilder(playlist).open(activity)
            return
        }
        if (args.getLong(KEY_PLAYLIST_ID, -1L) == playlist.id.toLong()) {
            ToastUtils.showToast(R.string.music_select_from_own)
            return
        }
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(RESULT, playlist))
        activity.finish()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<Playlist>()

        fun setItems(list: List<Playlist>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_action_sheet_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val playlist = items[position]
            (holder.itemView as TextView).text = playlist.title
            holder.itemView.setOnClickListener { onPlaylistClick(playlist) }
        }
    }

    /** The playlists screen, in its own window (to be picked from, with a result). */
    class Builder : Navigator(PlaylistsFragment::class.java, AudioPlayerActivity::class.java) {
        fun setPlaylistId(id: Long?): Builder = apply { if (id != null) args.putLong(KEY_PLAYLIST_ID, id) }

        fun setTracks(tracks: ArrayList<MusicTrack>): Builder = apply { args.putParcelableArrayList(KEY_TRACKS, tracks) }

        fun setPickMode(pick: Boolean): Builder = apply { args.putBoolean(KEY_PICK_MODE, pick) }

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
        private const val KEY_REFER = "refer"
        private const val KEY_SECTION_ID = "section_id"
        private const val KEY_NEXT_FROM = "next_from"
        private const val KEY_TITLE = "title"
        private const val PAGE_SIZE = 100
    }
}
