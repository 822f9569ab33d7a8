/*
 * Always returns false, for any action id and with or without a context or playlist.
 */
package ru.vtosters.lite.music.hook

import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicPlaybackLaunchContext

/**
 * The mod's hook into the track sheet's clicks: it takes the clicks on the actions it adds itself.
 * The sheets of the build offer none of its actions, so every click goes on to the sheet.
 */
object MusicBottomSheetHook {
    @JvmStatic
    fun injectOnClick(id: Int, track: MusicTrack, context: MusicPlaybackLaunchContext?, playlist: Playlist?): Boolean = false
}
