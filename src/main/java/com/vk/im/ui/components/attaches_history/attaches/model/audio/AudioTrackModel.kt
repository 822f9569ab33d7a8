/*
 * Publishes the current playback track as a state. setTrack maps a track to Playing or Paused by
 * its isPlaying flag, and null to Empty.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackState.Empty
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackState.Paused
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackState.Playing
import com.vk.im.ui.media.audio.AudioTrack
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AudioTrackModel {
    private val subject = BehaviorSubject.createDefault<AudioTrackState>(Empty())

    /**
     * New subscribers get the latest state first. Equal consecutive Playing or Paused states are
     * dropped, but every new Empty instance still passes.
     */
    fun getStates(): Observable<AudioTrackState> = subject.distinctUntilChanged()

    fun setTrack(track: AudioTrack?) {
        if (track != null) {
            if (track.isPlaying) subject.onNext(Playing(track)) else subject.onNext(Paused(track))
        } else {
            subject.onNext(Empty())
        }
    }
}
