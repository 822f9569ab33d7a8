package com.vk.audiomsg.player.utils

import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgPlayerListener
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.Speed
import android.net.Uri

/** A listener that hears nothing until its subclass takes the calls it wants. */
open class BaseAudioMsgPlayerListener : AudioMsgPlayerListener {
    override fun onTrackChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayPaused(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayStopped(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayCompleted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayProgressChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, progress: Float) {}

    override fun onError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, throwable: Throwable) {}

    override fun onTrackDownloadStart(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri) {}

    override fun onTrackDownloadComplete(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri) {}

    override fun onTrackDownloadError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri, e: Throwable) {}

    override fun onSpeedChange(player: AudioMsgPlayer, source: Source, speed: Speed) {}

    override fun onTrackListChange(player: AudioMsgPlayer, source: Source, tracklist: MutableList<AudioMsgTrack>) {}
}
