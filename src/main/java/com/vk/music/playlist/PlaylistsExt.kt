/*
 * These helpers answer ownership, editability and follow questions for a Playlist, using
 * AuthBridge for the current user and GroupsBridge for group admin rights. They also build the
 * playlist's web address.
 */
package com.vk.music.playlist

import com.vk.bridges.AuthBridge
import com.vk.bridges.GroupsBridge
import com.vk.dto.music.Playlist

/**
 * && binds tighter than ||, so a main artist with a section always qualifies. Featured artists
 * count only when artistsScope is not "main_only".
 */
val Playlist.isShownInArtistSection
    get() = featuredArtists?.any { it.hasArtistSection() } == true && artistsScope != "main_only" || mainArtists?.any { it.hasArtistSection() } == true

val Playlist.hasFeaturedArtist
    get() = mainArtists?.any { it.isFeatured() } == true

fun Playlist.isEditable(): Boolean {
    return if (isOwnedByUser || isOwnedViaLink || isOwnedByUserOrGroup) {
        true
    } else {
        false
    }
}

val Playlist.isOwnedByUser
    get() = AuthBridge.get().isCurrentUser(ownerId)

val Playlist.isOwnedViaLink
    get() = followed?.let { AuthBridge.get().isCurrentUser(it.getOwnerId()) } ?: false

val Playlist.isOwnedByUserOrGroup
    get() = isOwnedByUser || GroupsBridge.instance().isGroupAdmin(ownerId)

fun Playlist.withCurrentUser() =
    withOwnerId(AuthBridge.get().getUserId())

/**
 * Following is refused if the current user owns the playlist, its followed copy, or its original.
 */
fun Playlist.canFollow(): Boolean {
    if (isFollowing || AuthBridge.get().isCurrentUser(ownerId)) {
        return false
    }
    if (followed != null) {
        return false
    }
    return original?.let { !AuthBridge.get().isCurrentUser(it.getOwnerId()) } ?: true
}

/**
 * Example: ownerId 5, id 7 and accessKey "k" end in audio_playlist5_7/k; a null or empty key adds
 * nothing.
 */
fun Playlist.getPlaylistUrl(): String {
    return "https://vk.com/music?z=audio_playlist${ownerId}_$id" + if (accessKey.isNullOrEmpty()) {
        ""
    } else {
        "/$accessKey"
    }
}
