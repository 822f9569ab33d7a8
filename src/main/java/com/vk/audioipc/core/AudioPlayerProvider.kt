// Stand-in: the IPC audio player library (com.vk.audioipc) is in no file (README "Stand-ins").
package com.vk.audioipc.core

/** Makes the app's audio player, and makes its engine again after the service lost it. */
interface AudioPlayerProvider {
    fun getPlayer(): AudioPlayer

    fun reinitPlayer()
}
