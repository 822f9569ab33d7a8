package com.vk.audiomsg.player

/** What an [AudioMsgPlayer] tells of its track. */
interface AudioMsgPlayerListener {
    fun onTrackChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack)

    fun onTrackPlayStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack)

    fun onTrackPlayPaused(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack)

    fun onTrackPlayStopped(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack)

    fun onTrackPlayCompleted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack)

    /** [progress]: how far, 0..1. */
    fun onTrackPlayProgressChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, progress: Float)

    fun onError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, throwable: Throwable)
}
