/*
 * The playback state of one track, whose trackId is the track's id or -1 for Empty.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.im.ui.media.audio.AudioTrack

sealed class AudioTrackState private constructor(val trackId: Int) {

    class Empty : AudioTrackState(-1)

    data class Playing(val audioTrack: AudioTrack) : AudioTrackState(audioTrack.id)

    data class Paused(val audioTrack: AudioTrack) : AudioTrackState(audioTrack.id)
}
