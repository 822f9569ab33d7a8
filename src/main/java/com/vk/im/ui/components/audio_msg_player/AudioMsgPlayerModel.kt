/*
 * Keeps each piece of the bar's state in a BehaviorSubject, which both streams it to subscribers
 * and serves the plain getters synchronously.
 */
package com.vk.im.ui.components.audio_msg_player

import androidx.annotation.MainThread
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Speed
import com.vk.core.util.Optional
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * What the voice-message player bar shows, as the player last told it: the tracks, the current
 * one, whether it plays, how far (-1: still loading) and at what speed. Each value is observed;
 * a value set again unchanged is not told again.
 */
@MainThread
class AudioMsgPlayerModel {
    /**
     * trackList and speedAvailable are plain fields, so setting them notifies no one.
     */
    private var trackList: List<AudioMsgTrack> = emptyList()
    private val currentTrack = BehaviorSubject.createDefault(Optional.empty<AudioMsgTrack>())
    private val playing = BehaviorSubject.createDefault(false)
    private val progress = BehaviorSubject.createDefault(0f)
    private val speed = BehaviorSubject.createDefault(Speed.X1)
    private var speedAvailable = false

    fun setTrackList(tracks: List<AudioMsgTrack>) {
        // The list is copied, so later changes to the caller's list do not show here.
        trackList = ArrayList(tracks)
    }

    fun trackList(): List<AudioMsgTrack> = trackList

    fun setCurrentTrack(track: AudioMsgTrack?) = set(currentTrack, Optional.ofNullable(track))

    fun currentTrack(): AudioMsgTrack? = currentTrack.value?.orNull()

    fun setPlaying(isPlaying: Boolean) = set(playing, isPlaying)

    /**
     * Compared with true, so a missing value counts as not playing; the other getters fall back to
     * their defaults the same way.
     */
    fun isPlaying(): Boolean = playing.value == true

    fun setProgress(value: Float) = set(progress, value)

    fun progress(): Float = progress.value ?: 0f

    fun setSpeedAvailable(available: Boolean) {
        speedAvailable = available
    }

    fun isSpeedAvailable(): Boolean = speedAvailable

    fun setSpeed(value: Speed) = set(speed, value)

    fun speed(): Speed = speed.value ?: Speed.X1

    /** The current track, then each change of it (the others likewise). */
    fun observeCurrentTrack(): Observable<Optional<AudioMsgTrack>> = currentTrack

    fun observeIsPlaying(): Observable<Boolean> = playing

    fun observePlayProgress(): Observable<Float> = progress

    fun observeSpeed(): Observable<Speed> = speed

    private fun <T : Any> set(subject: BehaviorSubject<T>, value: T) {
        // Each subject starts with a default value, so a first set equal to that default emits
        // nothing: setPlaying(false) on a new model is silent.
        if (subject.value != value) subject.onNext(value)
    }
}
