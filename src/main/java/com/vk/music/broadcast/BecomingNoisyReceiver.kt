/*
 * Relays the system's audio-becoming-noisy broadcast to a NoisyListener. Callers register an
 * instance with noisyIntentFilter, and any other action that reaches onReceive is ignored.
 */
package com.vk.music.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

class BecomingNoisyReceiver(private val listener: NoisyListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            listener.onBecomingNoisy()
        }
    }

    interface NoisyListener {
        fun onBecomingNoisy()
    }

    companion object {
        /**
         * Builds a new filter on each access, and that filter matches only the noisy action.
         */
        @JvmStatic
        val noisyIntentFilter: IntentFilter
            get() = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    }
}
