/*
 * Sends the video code's debug messages to the app log under one fixed tag.
 */
package com.vk.libvideo

import com.vk.log.L

/** The video part's debug log. */
object VideoLogger {
    @JvmStatic
    fun log(message: String) {
        L.d("VideoLogger", message)
    }
}
