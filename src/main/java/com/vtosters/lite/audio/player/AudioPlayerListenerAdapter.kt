// Stand-in: the IPC player (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vtosters.lite.audio.player

import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.exception.ServiceExceptionUtils

/** Hands what [audioPlayer] reports to the music screens' player listeners. */
class AudioPlayerListenerAdapter(
    val audioPlayer: AudioPlayer,
    val trackInfoAdapter: TrackInfoAdapter,
    val exceptionUtils: ServiceExceptionUtils
)
