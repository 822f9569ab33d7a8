package com.vk.audiomsg.player.utils

import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgPlayerListener
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source

/** A listener that hears nothing until its subclass takes the calls it wants. */
open class BaseAudioMsgPlayerListener : AudioMsgPlayerListener {
    override fun onTrackChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayPaused(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayStopped(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayCompleted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}

    override fun onTrackPlayProgressChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, progress: Float) {}

    override fun onError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, throwable: Throwable) {}
}
