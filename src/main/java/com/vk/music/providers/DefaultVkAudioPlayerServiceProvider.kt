/*
 * Builds the app's audio player and can later swap in a fresh one. getPlayer creates a Player
 * backed by the cached ExoPlayer type and passes it to an AudioPlayerServiceBuilder set up for IPC
 * and auto reconnect. It then gives the player an availability provider and registers the player's
 * media session with AudioServiceHelper. The builder is kept in a field, so reinitPlayer only
 * reaches the service after getPlayer has run. Before that, reinit builds a new player and media
 * session but has no service to hand them to.
 */
package com.vk.music.providers

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

import com.vk.audioipc.communication.AvailableProviderImpl
import com.vk.audioipc.communication.service.AudioServiceHelper
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerProvider
import com.vk.bridges.AuthBridge
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DeviceIdProvider
import com.vk.music.common.Music
import com.vtosters.lite.audio.player.MediaPlayerHelperI
import com.vtosters.lite.audio.player.Player
import com.vtosters.lite.audio.player.PlayerAdapter
import com.vtosters.lite.audio.player.service.AudioPlayerServiceBuilder

class DefaultVkAudioPlayerServiceProvider : AudioPlayerProvider {

    /**
     * Stays null until getPlayer runs. Each getPlayer call replaces it, so a later reinit targets
     * the most recently built service.
     */
    private var serviceBuilder: AudioPlayerServiceBuilder? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun reinitPlayerOnMainThread() {
        val dependencies = Music.Dependencies
        val player = Player(
            AppContextHolder.context,
            null,
            MediaPlayerHelperI.Type.exoPlayerCached,
            dependencies.musicRestrictionModel,
            dependencies.statsTracker,
            true
        )
        val oldPlayer = PlayerAdapter(player)
        val serviceBuilder = serviceBuilder
        // The safe calls skip the reinit silently when getPlayer has not run yet or the builder
        // has no reinit wrapper.
        serviceBuilder?.getReinitWrapper()?.reinit(oldPlayer)
        // Here the availability provider wraps the PlayerAdapter passed to reinit, while getPlayer
        // wraps the built service player instead.
        player.setAvailableProvider(
            AvailableProviderImpl(
                oldPlayer,
                // supplies the current user id
                { AuthBridge.get().getUserId() }
            )
        )
        // The !! throws NullPointerException if the new Player has no media session, so the helper
        // is never left pointing at a null session.
        val mediaSession = player.mediaSession!!
        AudioServiceHelper.setMediaSession(mediaSession)
    }

    override fun getPlayer(): AudioPlayer {
        val dependencies = Music.Dependencies
        val context = AppContextHolder.context
        val player = Player(
            context,
            null,
            MediaPlayerHelperI.Type.exoPlayerCached,
            dependencies.musicRestrictionModel,
            dependencies.statsTracker,
            true
        )

        val connection = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val did = DeviceIdProvider.getDeviceId(context)

        // Assigned before building so reinitPlayer can later reuse this same builder.
        serviceBuilder = AudioPlayerServiceBuilder(context, player)
        val audioPlayer = serviceBuilder!!.run {
            setConnectivityManager(connection)
            setDeviceId(did)
            setUseIpc(true)
            setAutoReconnect(true)
            build()
        }
        player.setAvailableProvider(AvailableProviderImpl(audioPlayer,
            // supplies the current user id
            { AuthBridge.get().getUserId() }
        ))

        val mediaSession = player.mediaSession!!
        AudioServiceHelper.setMediaSession(mediaSession)
        return audioPlayer
    }

    override fun reinitPlayer() {
        reinitPlayerOnMainThread()
    }
}
