/*
 * Gives the share screen's ActionsInfo for a track or an artist; both return an empty ActionsInfo
 * whatever the input.
 */
package com.vk.sharing.action

import com.vk.dto.music.MusicTrack

/** The share screen's actions beside sending on (the system's chooser here offers none more). */
class ActionsInfo

object Actions {
    @JvmStatic
    fun forTrack(track: MusicTrack) = ActionsInfo()

    @JvmStatic
    fun of(artist: com.vk.dto.music.Artist?) = ActionsInfo()
}
