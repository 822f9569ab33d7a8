// Stand-in: the IPC player (com.vk.audioipc) and its service are in no file (README "Stand-ins").
package com.vtosters.lite.audio.player.service

import android.content.Context
import android.net.ConnectivityManager
import com.vk.audioipc.core.AudioPlayer
import com.vtosters.lite.audio.player.Player
import com.vtosters.lite.audio.player.PlayerAdapter

/** Builds the audio service's player over [player]; its settings are kept, and no IPC is made. */
class AudioPlayerServiceBuilder(private val context: Context, private val player: Player) {

    /** Hands the service a new engine after the old one was lost. */
    class ReinitWrapper(var player: AudioPlayer) {
        /**
         * Swaps the engine in place, so anyone holding the wrapper sees newPlayer on their next
         * read of player.
         */
        fun reinit(newPlayer: AudioPlayer) {
            player = newPlayer
        }
    }

    /**
     * These fields are only stored by the setters below; build reads none of them.
     */
    private var connectivity: ConnectivityManager? = null
    private var device: String? = null
    private var ipc = false
    private var reconnect = false
    private var reinitWrapper: ReinitWrapper? = null

    /**
     * Each setter returns this builder, so the calls can be chained.
     */
    fun setConnectivityManager(manager: ConnectivityManager) = apply { connectivity = manager }

    fun setDeviceId(id: String) = apply { device = id }

    fun setUseIpc(use: Boolean) = apply { ipc = use }

    fun setAutoReconnect(auto: Boolean) = apply { reconnect = auto }

    /** The wrapper of the player [build] made, null before. */
    fun getReinitWrapper(): ReinitWrapper? = reinitWrapper

    /**
     * Each call wraps a new PlayerAdapter and keeps the wrapper for getReinitWrapper, replacing
     * the one before. It returns the adapter, not the wrapper.
     */
    fun build(): AudioPlayer = ReinitWrapper(PlayerAdapter(player)).also { reinitWrapper = it }.player
}
