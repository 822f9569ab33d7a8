/*
 * Wraps one track as a block whose id is the track's full id.
 */
package com.vk.catalog2.core.blocks

import com.vk.dto.music.MusicTrack

/** A catalog block of one track. */
class UIBlockMusicTrack(private val track: MusicTrack) : UIBlock(track.getFullId()) {
    fun getTrack(): MusicTrack = track
}
