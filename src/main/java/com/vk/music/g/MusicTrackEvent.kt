package com.vk.music.g

import com.vk.dto.music.MusicTrack

/**
 * Shared base for events about one track; every subclass carries that track.
 */
sealed class MusicTrackEvent(val track: MusicTrack) : MusicEvent {
}
