/*
 * Holds a process-wide handler on a background thread of minimum priority, made on first access,
 * plus a settable analytics listener.
 */
package com.vk.media.player

import android.os.Handler
import android.os.HandlerThread

object VideoHelper {

    val handler by lazy {

        val thread = HandlerThread("vk-video-helper-handler").apply {

            priority = Thread.MIN_PRIORITY

            start()

        }

        Handler(thread.looper)

    }

    var analytics: PlayerAnalytics.Listener? = null
        set(value) {

            if (field !== value) {

                field = value

            }

        }

}
