/*
 * Holds a search page as two playlist lists; isEmpty is true only when both lists are empty.
 */
package com.vk.music.dto

import com.vk.dto.music.Playlist

/** A page of a playlist search in the picker: the playlists found, and the user's own among them. */
class PlaylistSearchResult(val playlists: List<Playlist>, val otherPlaylists: List<Playlist>) {
    fun isEmpty(): Boolean = playlists.isEmpty() && otherPlaylists.isEmpty()
}
