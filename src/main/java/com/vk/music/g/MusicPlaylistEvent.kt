/*
 * Sealed music event base whose subtypes each carry a Playlist.
 */
package com.vk.music.g

import com.vk.dto.music.Playlist
import com.vk.music.events.MusicEvent

sealed class MusicPlaylistEvent(val playlist: Playlist) : MusicEvent {
}
