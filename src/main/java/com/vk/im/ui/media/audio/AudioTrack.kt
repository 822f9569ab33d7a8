package com.vk.im.ui.media.audio

import com.vk.im.engine.models.attaches.AttachAudio

/** A track of the chat's audio player: an audio attachment, known by its id. */
data class AudioTrack(val attachAudio: AttachAudio) {
    val id: Int
        get() = attachAudio.id
}
