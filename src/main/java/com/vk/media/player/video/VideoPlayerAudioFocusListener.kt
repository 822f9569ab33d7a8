/*
 * Reduces each focus change to a gain or a loss callback.
 */
package com.vk.media.player.video

import com.vk.media.player.j.VkAudioFocusListener

/** Tells a video view, on the main thread, when it loses and regains the audio focus. */
class VideoPlayerAudioFocusListener(private val callback: Callback) : VkAudioFocusListener() {

    interface Callback {
        fun onFocusLost()
        fun onFocusGained()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        getHandler().post {
            // System gain codes are positive and loss codes negative, so ducking and transient
            // losses count as lost.
            if (focusChange > 0) callback.onFocusGained() else callback.onFocusLost()
        }
    }
}
