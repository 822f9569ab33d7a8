/*
 * Holds process-wide player state as single shared instances: the decoder state, two on/off
 * options and the config. Each is backed by a volatile field, so a write on one thread is seen by
 * readers on other threads without locking. Alongside these are the audio manager lookup and small
 * value types for sizes and scaling.
 */
package com.vk.media.player.k

import android.content.Context
import android.media.AudioManager

/**
 * The player's settings and shared state.
 */
object PlayerUtils {

    /** Whether the last unexpected player error happened on a format the adaptive selection did not allow. */
    class DecoderState {
        /**
         * Written only through update, so outside code can read it but not assign it.
         */
        @Volatile
        var isSaved = false
            private set

        fun update(saved: Boolean) {
            isSaved = saved
        }
    }

    /** A setting that is off unless turned on. */
    class Option {
        @Volatile
        private var enabled = false

        fun isEnabled() = enabled

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }

    /** The player's configuration: GL rendering can be turned off for all players. */
    class Config {
        @Volatile
        private var glDisabled = false

        fun isGlDisabled() = glDisabled

        fun setGlDisabled(disabled: Boolean) {
            glDisabled = disabled
        }

        companion object {
            /**
             * There is one shared config, and JvmField exposes it to Java as a plain static field.
             */
            @JvmField
            val instance = Config()
        }
    }

    @JvmField
    val decoderState = DecoderState()

    /** When on, the video renderer rebuilds the decoder infos from their names and types only. */
    @JvmField
    val codecSettings = Option()

    /** Render debugging options of the GL renderer. */
    @JvmField
    val renderOptions = Option()

    /** The system's audio manager, which the players take the audio focus from. */
    @JvmStatic
    fun audioManager(context: Context): AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** How a video fills its view. */
    enum class ScaleType { FIT, CROP }

    /** A video's frame size in pixels. */
    class VideoSize(var width: Int, var height: Int) {
        /**
         * Mutable, so one instance can be reused for successive sizes.
         */
        fun set(width: Int, height: Int) {
            this.width = width
            this.height = height
        }
    }
}
