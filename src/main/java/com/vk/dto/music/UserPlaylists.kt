package com.vk.dto.music

import com.vk.dto.common.data.VKFromList

/** A page of an owner's playlists (with where the next page starts) and the owner. */
class UserPlaylists(val owner: PlaylistOwner?, val playlists: VKFromList<Playlist>)
