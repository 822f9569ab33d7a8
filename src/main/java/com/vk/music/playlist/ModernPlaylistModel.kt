package com.vk.music.playlist

import com.vk.dto.music.Playlist

/**
 * The model of one playlist screen: the playlist (by owner and id with its access key, or a named
 * playlist of the server's), its tracks as loaded page by page, and whether the user follows it.
 */
class ModernPlaylistModel(
    private val namedPlaylistId: String?,
    private val playlistId: Int,
    private val playlistOwnerId: Int,
    private val accessKey: String,
    private var playlist: Playlist? = null
) {
    constructor(apiProvider: Class<*>, playlistId: Int, playlistOwnerId: Int, accessKey: String, playlist: Playlist?) :
        this(null, playlistId, playlistOwnerId, accessKey, playlist)

    constructor(namedPlaylistId: String, playlist: Playlist?) : this(namedPlaylistId, 0, 0, "", playlist)
}
