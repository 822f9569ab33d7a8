// Stand-in: the IPC player (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vtosters.lite.audio.player

import com.vk.audioipc.core.AudioPlayer

/** Where the IPC player's track info comes from: [audioPlayer]. */
class DefaultTrackInfoProvider(val audioPlayer: AudioPlayer)
