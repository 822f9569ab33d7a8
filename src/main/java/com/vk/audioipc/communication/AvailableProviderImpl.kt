// Stand-in: the IPC audio player library (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vk.audioipc.communication

import com.vk.audioipc.core.AudioPlayer

/** What tells a player's engine whether [player] may play now, for the user whose id [userId] gives. */
class AvailableProviderImpl(val player: AudioPlayer, val userId: () -> Int)
