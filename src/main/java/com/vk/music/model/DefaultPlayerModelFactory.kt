/*
 * Chooses the PlayerModel implementation through a feature toggle. When the audio service feature
 * is on, it builds IpcPlayerModelImpl around the given AudioPlayer and passes it shared adapters.
 * Otherwise it builds PlayerModelImpl with no arguments.
 */
package com.vk.music.model

import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.exception.ServiceExceptionUtils
import com.vk.music.common.Music
import com.vk.music.player.PlayerModel
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.audio.player.AudioPlayerListenerAdapter
import com.vtosters.lite.audio.player.DefaultTrackInfoProvider
import com.vtosters.lite.audio.player.TrackInfoAdapter

class DefaultPlayerModelFactory(
        private val audioPlayer: AudioPlayer,
        private val exceptionUtils: ServiceExceptionUtils
) : Music.PlayerModelFactory {

    private val trackInfoAdapter: TrackInfoAdapter
        get() = trackInfoAdapterLazy.value

    private val audioPlayerListenerAdapter: AudioPlayerListenerAdapter
        get() = audioPlayerListenerLazy.value

    /**
     * Lazy, so nothing is built unless the IPC path is taken. The instance is then reused by every
     * model this factory creates.
     */
    private val trackInfoAdapterLazy = lazy {
        TrackInfoAdapter(DefaultTrackInfoProvider(audioPlayer))
    }

    /**
     * Building this reads trackInfoAdapter, which forces the other lazy value first. Both models
     * therefore share one TrackInfoAdapter.
     */
    private val audioPlayerListenerLazy = lazy {
        AudioPlayerListenerAdapter(
                audioPlayer = audioPlayer,
                trackInfoAdapter = trackInfoAdapter,
                exceptionUtils = exceptionUtils
        )
    }

    override fun createPlayerModel(): PlayerModel {
        return if (FeatureManager.isEnabled(Features.Type.FEATURE_MUSIC_AUDIO_SERVICE)) {
            IpcPlayerModelImpl(
                    player = audioPlayer,
                    trackInfoAdapter = trackInfoAdapter,
                    audioPlayerListener = audioPlayerListenerAdapter
            )
        } else {
            PlayerModelImpl()
        }
    }
}
