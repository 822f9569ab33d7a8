package com.vk.audiomsg.player

import android.net.Uri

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

    /** The track's sound starts loading from [pcmPath]. */
    fun onTrackDownloadStart(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri)

    fun onTrackDownloadComplete(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri)

    fun onTrackDownloadError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri, e: Throwable)

    fun onSpeedChange(player: AudioMsgPlayer, source: Source, speed: Speed)

    /** The tracks the player holds changed (empty: it holds none any more). */
    fun onTrackListChange(player: AudioMsgPlayer, source: Source, tracklist: MutableList<AudioMsgTrack>)
}
