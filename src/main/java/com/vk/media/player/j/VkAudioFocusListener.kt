/*
 * Base audio focus listener holding a Handler, on the main looper by default, which subclasses
 * reach through getHandler.
 */
package com.vk.media.player.j

import android.media.AudioManager
import android.os.Handler
import android.os.Looper

abstract class VkAudioFocusListener(private val handler: Handler = Handler(Looper.getMainLooper())) : AudioManager.OnAudioFocusChangeListener {

    protected fun getHandler() = this.handler

    companion object{

    }
}
