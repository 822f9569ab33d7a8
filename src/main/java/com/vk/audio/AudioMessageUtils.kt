/*
 * One shared instance remembers, for each bound activity, the volume stream it had before binding,
 * so unbinding restores it. scanAudioFile asks the media scanner to index one file, using the
 * application context.
 */
package com.vk.audio

import android.app.Activity
import android.media.AudioManager
import android.media.MediaScannerConnection

/**
 * Helpers of voice messages: while a screen records or plays them, its volume keys set the
 * volume of what plays; a finished record is made known to the device's media store.
 */
class AudioMessageUtils private constructor() {

    private val bound = HashMap<Activity, Int>()

    /** The screen [activity] records or plays voice messages ([tag]: who asks). */
    fun bindActivity(activity: Activity, tag: String) {
        // Only the first bind saves the old stream, so binding twice never saves STREAM_MUSIC as
        // the stream to restore.
        if (!bound.containsKey(activity)) bound[activity] = activity.volumeControlStream
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }

    fun unbindActivity(activity: Activity) {
        // An activity that was never bound is left as it is.
        bound.remove(activity)?.let { activity.volumeControlStream = it }
    }

    companion object {
        private val instance = AudioMessageUtils()

        @JvmStatic
        fun instance(): AudioMessageUtils = instance

        @JvmStatic
        fun scanAudioFile(path: String) {
            MediaScannerConnection.scanFile(com.vk.core.util.AppContextHolder.context, arrayOf(path), null, null)
        }
    }
}
