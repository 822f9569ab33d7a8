package com.vk.audiofocus

import android.content.Context
import android.media.AudioManager

/** The audio focus of media playback through the system's AudioManager. */
class AudioFocusManagerCompat(context: Context) : AudioFocusManager {
    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var listener: AudioFocusManager.Listener? = null

    private val onChange = AudioManager.OnAudioFocusChangeListener { change ->
        val l = listener ?: return@OnAudioFocusChangeListener
        when (change) {
            AudioManager.AUDIOFOCUS_GAIN -> l.onAudioFocusGain()
            AudioManager.AUDIOFOCUS_LOSS -> l.onAudioFocusLoss()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> l.onAudioFocusLossTransient()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> l.onAudioFocusLossTransientCanDuck()
        }
    }

    override fun setListener(listener: AudioFocusManager.Listener?) {
        this.listener = listener
    }

    @Suppress("DEPRECATION")
    override fun requestFocus(): Boolean =
        audioManager.requestAudioFocus(onChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    @Suppress("DEPRECATION")
    override fun releaseFocus() {
        audioManager.abandonAudioFocus(onChange)
    }
}
