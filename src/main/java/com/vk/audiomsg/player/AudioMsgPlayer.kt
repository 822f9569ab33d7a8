package com.vk.audiomsg.player

/**
 * The player of the voice messages of the chats (ImBridge8.getLegacyAudioMsgPlayer): one track at
 * a time, played for a [Source] (who asked); its listeners hear of each change, its plugins are
 * attached to it when it is made.
 */
interface AudioMsgPlayer {
    fun play(source: Source, track: AudioMsgTrack)

    fun pause(source: Source)

    fun stop(source: Source)

    fun isPlaying(): Boolean

    fun getCurrentTrack(): AudioMsgTrack?

    /** How far the track has played, ms. */
    fun getPlaybackPosition(): Long

    fun addListener(listener: AudioMsgPlayerListener)

    fun removeListener(listener: AudioMsgPlayerListener)
}
