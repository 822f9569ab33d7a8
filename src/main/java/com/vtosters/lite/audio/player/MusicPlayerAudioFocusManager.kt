/*
 * Tracks why the player lost audio focus, so that only a pause caused by a loss is undone when
 * focus returns. requestFocus and abandonFocus clear pausedByLoss before calling AudioManager, so
 * a pause left over from an earlier request is never resumed. onAudioFocusChange then drives the
 * Listener: a duckable loss lowers the volume, and any other loss asks it to pause and remembers
 * whether that loss was transient. A gain restores full volume and, if a loss had paused playback,
 * calls onAudioFocusGained with that remembered flag.
 */
package com.vtosters.lite.audio.player

import android.content.Context
import android.media.AudioManager

/**
 * Holds the audio focus for a music player: a transient loss that may duck lowers the volume,
 * another loss pauses the player, and the focus coming back restores the volume and resumes what
 * the loss paused. [focusGain] is the focus asked for (AudioManager.AUDIOFOCUS_GAIN by default,
 * AUDIOFOCUS_GAIN_TRANSIENT for a short sound).
 */
class MusicPlayerAudioFocusManager @JvmOverloads constructor(
    private val focusGain: Int = AudioManager.AUDIOFOCUS_GAIN
) : AudioManager.OnAudioFocusChangeListener {

    interface Listener {
        fun setVolume(volume: Float)

        /** The focus came back after a loss that paused the player; true if playback goes on. */
        fun onAudioFocusGained(isTransient: Boolean): Boolean

        /** The focus was lost; true if the player paused. */
        fun pauseForFocusLoss(isTransient: Boolean = false, canDuck: Boolean = false): Boolean

        fun resume(): Boolean
    }

    private var listener: Listener? = null
    /**
     * Set only when pauseForFocusLoss reports a pause. It is ORed with its old value, so a second
     * loss that pauses nothing, because the player is already paused, does not forget the first.
     */
    private var pausedByLoss = false
    private var lossTransient = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun requestFocus(context: Context): Boolean {
        pausedByLoss = false
        return audioManager(context).requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGain) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus(context: Context) {
        pausedByLoss = false
        audioManager(context).abandonAudioFocus(this)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // With no listener attached every focus change is ignored, including the flag updates
        // below.
        val listener = listener ?: return
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> listener.setVolume(DUCK_VOLUME)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                // AUDIOFOCUS_LOSS_TRANSIENT gives true and AUDIOFOCUS_LOSS gives false; the value
                // is kept for the next gain.
                lossTransient = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                pausedByLoss = listener.pauseForFocusLoss(lossTransient, false) || pausedByLoss
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                listener.setVolume(1f)
                if (pausedByLoss) {
                    pausedByLoss = false
                    listener.onAudioFocusGained(lossTransient)
                }
            }
        }
    }

    private fun audioManager(context: Context) = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private companion object {
        const val DUCK_VOLUME = 0.2f
    }
}
