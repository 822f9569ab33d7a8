// Stand-in: the IPC player (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vtosters.lite.audio.player

import com.vk.audioipc.core.AudioPlayer

/** The service's [player] engine as the IPC library's [AudioPlayer]. */
class PlayerAdapter(val player: Player) : AudioPlayer
