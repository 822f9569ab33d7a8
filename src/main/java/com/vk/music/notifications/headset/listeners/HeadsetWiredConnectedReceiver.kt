/*
 * Reports wired headset plug and unplug broadcasts to the listener as a connected flag.
 */
package com.vk.music.notifications.headset.listeners

import android.content.Context
import android.content.Intent
import com.vk.music.common.HeadsetConnectionStateChangedListener
import com.vk.music.logger.MusicLogger

class HeadsetWiredConnectedReceiver(private val listener: HeadsetConnectionStateChangedListener) :
    HeadsetBaseReceiver() {
    private val action = Intent.ACTION_HEADSET_PLUG

    override val intentAction: String
        get() = action

    override fun handleIntent(context: Context, intent: Intent) {
        MusicLogger.d("HSNMan")
        // A missing state extra defaults to 0 and reads as disconnected; any nonzero value, such
        // as 1, is passed as true.
        val state = intent.getIntExtra("state", 0)
        listener.onHeadsetConnectionStateChanged(state != 0)
    }

    companion object {
    }
}
