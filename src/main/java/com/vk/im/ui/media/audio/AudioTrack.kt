/*
 * Equality and hashCode use attachAudio alone, since isPlaying lives in the class body; id
 * forwards the attachment's id.
 */
package com.vk.im.ui.media.audio

import com.vk.im.engine.models.attaches.AttachAudio

/** A track of the chat's audio player: an audio attachment, known by its id. */
data class AudioTrack(val attachAudio: AttachAudio) {
    /** Whether the player plays this track now (the player sets it as it hands the track out). */
    var isPlaying: Boolean = false

    val id: Int
        get() = attachAudio.id
}
