/*
 * Finds the first list position holding the given playlist, scanning in order. An entry matches if
 * it is equal to the playlist, or if its original or followed playlist has the same id and owner
 * id. A null list yields -1.
 */
package com.vk.music.f.a

import com.vk.dto.music.Playlist

object UniversalPlaylistFilter {
    // Position of the playlist in the list, matched directly or through either of its links; -1 if absent.
    @JvmStatic
    fun indexOf(playlist: Playlist, playlists: List<Playlist>?): Int {
        var index = -1
        playlists?.forEachIndexed { i, p ->
            val mdlData = p.original
            val plistData = p.followed
            if (playlist == p) {
                index = i
                return index
            }
            if (mdlData != null
                    && mdlData.getId() == playlist.id
                    && mdlData.getOwnerId() == playlist.ownerId) {
                return i
            }
            if (plistData != null
                    && plistData.getId() == playlist.id
                    && plistData.getOwnerId() == playlist.ownerId) {
                return i
            }
        }
        return index
    }
}
