package com.vk.audiofocus

/** Asks the system for the audio focus and tells its listener when the focus comes and goes. */
interface AudioFocusManager {

    interface Listener {
        fun onAudioFocusGain()
        fun onAudioFocusLoss()
        fun onAudioFocusLossTransient()
        fun onAudioFocusLossTransientCanDuck()
    }

    fun setListener(listener: Listener?)

    /** Whether the focus was granted. */
    fun requestFocus(): Boolean

    fun releaseFocus()
}
