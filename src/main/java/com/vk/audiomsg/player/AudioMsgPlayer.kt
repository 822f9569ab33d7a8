package com.vk.audiomsg.player

/**
 * The player of the voice messages of the chats (ImRootBridge.getLegacyAudioMsgPlayer): one track at
 * a time, played for a [Source] (who asked); its listeners hear of each change, its plugins are
 * attached to it when it is made.
 */
interface AudioMsgPlayer {
    fun play(source: Source, track: AudioMsgTrack)

    /** Plays the current track on from where it stopped (nothing without one). */
    fun play(source: Source)

    fun pause(source: Source)

    fun stop(source: Source)

    fun isPlaying(): Boolean

    /** Whether the player holds a track (playing, paused or loading). */
    fun isActive(): Boolean

    /** Whether the current track is still loading (its progress unknown). */
    fun isLoading(): Boolean

    /** The tracks the player holds: the current one, or none. */
    fun trackList(): List<AudioMsgTrack>

    /** How far the current track has played, 0..1. */
    fun progress(): Float

    /** Whether the device can play faster than recorded. */
    fun isSpeedAvailable(): Boolean

    fun speed(): Speed

    fun setSpeed(source: Source, speed: Speed)

    fun getCurrentTrack(): AudioMsgTrack?

    /** How far the track has played, ms. */
    fun getPlaybackPosition(): Long

    /** Downloads [tracks] ahead of their play (those already here are skipped); [tag] groups them. */
    fun prefetch(source: Source, tag: PrefetchTag, tracks: Collection<AudioMsgTrack>)

    fun addListener(listener: AudioMsgPlayerListener)

    fun removeListener(listener: AudioMsgPlayerListener)
}
