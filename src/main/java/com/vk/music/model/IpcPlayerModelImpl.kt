// Stand-in: the player model over the IPC player (com.vk.audioipc, in no file). With no audio
// service process to talk to, it plays on the app's in-process player (README "Stand-ins").
package com.vk.music.model

import com.vk.audioipc.core.AudioPlayer
import com.vk.music.player.PlayerModel
import com.vtosters.lite.audio.player.AudioPlayerListenerAdapter
import com.vtosters.lite.audio.player.TrackInfoAdapter

/** The music screens' player when the audio service feature is on. */
class IpcPlayerModelImpl(
    val player: AudioPlayer,
    val trackInfoAdapter: TrackInfoAdapter,
    val audioPlayerListener: AudioPlayerListenerAdapter
) : PlayerModel by PlayerModelImpl()
