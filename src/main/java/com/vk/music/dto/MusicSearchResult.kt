/*
 * Holds a search page as two track lists; isEmpty is true only when both lists are empty.
 */
package com.vk.music.dto

import com.vk.dto.music.MusicTrack

/** A page of a search in the picker: the user's own tracks found, and the other tracks found. */
class MusicSearchResult(val tracks: List<MusicTrack>, val otherTracks: List<MusicTrack>) {
    fun isEmpty(): Boolean = tracks.isEmpty() && otherTracks.isEmpty()
}
