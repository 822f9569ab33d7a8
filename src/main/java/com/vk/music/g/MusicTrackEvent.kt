/*
 * Sealed music event base whose subtypes each carry a MusicTrack.
 */
package com.vk.music.g

import com.vk.dto.music.MusicTrack
import com.vk.music.events.MusicEvent

sealed class MusicTrackEvent(val track: MusicTrack) : MusicEvent {
}
