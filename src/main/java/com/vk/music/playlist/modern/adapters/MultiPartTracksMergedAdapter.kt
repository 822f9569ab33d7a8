/*
 * Shows tracks split into blocks by each track's part number, all inside one merged adapter. bind
 * must supply the source reference and player before updateTracks is called. updateTracks groups
 * the incoming tracks by part, creates a numbered header and a track adapter for each part it has
 * not seen yet, and appends each group to its part's adapter. partAdapters maps part numbers to
 * those track adapters, while tracks keeps every added track in the order it arrived. Removal and
 * position lookup work over the merged child adapters.
 */
package com.vk.music.playlist.modern.adapters

import android.util.SparseArray
import com.vk.core.extensions.containsKey
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.lists.MergedAdapter
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.modern.h.MusicNumberPartViewHolder
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicSingleItemAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.adapters.MusicAlbumMusicTrackItemAdapter

class MultiPartTracksMergedAdapter(private val clickListener: IdClickListener<MusicTrack>?) :
    MergedAdapter() {

    /**
     * Keyed by part number, it holds only the track adapters and not the header adapters. It is
     * cleared whenever the merged children are removed.
     */
    private var partAdapters = SparseArray<MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>>>()

    /**
     * Все треки, добавленные в блоки адаптера.
     */
    val tracks = ArrayList<MusicTrack>()

    private var sourceRef: String? = null
    private var player: PlayerModel? = null

    /**
     * Adapters are created here as a side effect, in order of first appearance. For tracks a, b, c
     * with parts 2, 1, 2, the blocks become header 2, tracks 2, header 1, tracks 1, and the
     * returned groups are {1: [b], 2: [a, c]}.
     */
    private fun groupTracksByPart(
        list: List<MusicTrack>,
        sourceRef: String,
        player: PlayerModel,
    ): SparseArray<ArrayList<MusicTrack>> {
        val groupParts = SparseArray<ArrayList<MusicTrack>>()
        list.forEach { track ->
            val msPart = track.part
            if (!partAdapters.containsKey(msPart)) {
                createBlockAdapter(player, sourceRef, msPart)
            }
            addTrackToGroup(groupParts, track)
        }
        return groupParts
    }

    private fun addTrackToGroup(
        group: SparseArray<ArrayList<MusicTrack>>,
        track: MusicTrack,
    ) {
        if (!group.containsKey(track.part)) {
            group.put(track.part, arrayListOf())
        }
        group[track.part]?.add(track)
    }

    private fun createBlockAdapter(
        player: PlayerModel,
        sourceRef: String,
        msPart: Int,
    ) {
        // Part -1 gets a track block with no number header in front of it.
        if (msPart != -1) {
            val number = MusicSingleItemAdapter.create({ MusicNumberPartViewHolder(it) }, null).apply {
                setItem(msPart.toString())
            }
            addAdapter(number)
        }

        val adapter = createTrackAdapter(sourceRef, player)
        addAdapter(adapter)
        partAdapters.put(msPart, adapter)
    }

    private fun createTrackAdapter(
        sourceRef: String,
        player: PlayerModel
    ): MusicAlbumMusicTrackItemAdapter {
        return MusicAlbumMusicTrackItemAdapter(sourceRef, player, clickListener)
    }

    private fun removeFromAdapter(track: MusicTrack) {
        // Scans every child, headers included, and removes the track only from the first adapter
        // that holds it.
        for (i in 0 until getAdaptersCount()) {
            val adapter = (getAdapterAt(i) as? MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>>)
            if (adapter?.items?.contains(track) == true) {
                adapter.remove(track)
                return
            }
        }
    }

    fun getTrack(position: Int): MusicTrack? {
        return (getAdapterForPosition(position) as? MusicAlbumMusicTrackItemAdapter)?.let { adapter ->
            val offset = offsetOf(adapter)
            adapter.items.getOrNull(position - offset)
        }
    }

    fun removeTrack(track: MusicTrack) {
        removeFromAdapter(track)
        // Removes only the first equal track from the list.
        tracks.remove(track)
    }

    fun bind(
        sourceRef: String,
        player: PlayerModel
    ) {
        this.sourceRef = sourceRef
        this.player = player
    }

    /**
     * Раскладывает треки по блокам частей; при clear = true сначала удаляет все блоки и треки.
     */
    fun updateTracks(list: List<MusicTrack>, clear: Boolean) {
        if (clear) {
            removeAllAdapters()
            partAdapters.clear()
            tracks.clear()
        }

        // Until bind has run, incoming tracks are dropped without notice, though clear still
        // empties everything.
        val player = player
        val sourceRef = sourceRef
        if (player != null && sourceRef != null) {
            val groups = groupTracksByPart(list, sourceRef, player)
            tracks.addAll(list)

            (0 until groups.size()).forEach { i ->
                val part = groups.keyAt(i)
                val list = groups.valueAt(i)
                // Appends every group collected in this call, so a part seen again without clear
                // keeps its earlier tracks and gets the new ones after them.
                val partAdapter = partAdapters[part]
                partAdapter.setItems(ArrayList(partAdapter.items).apply { addAll(list) })
            }
        }
    }

    fun clearAll() {
        removeAllAdapters()
        partAdapters.clear()
        tracks.clear()
    }
}
