/*
 * d, debug and log all end in Log.d; e and error end in Log.e; logError passes its throwable on to
 * Log.e. The pieces are joined with single spaces and null prints as "null", so d("play", 3, null)
 * logs "play 3 null".
 */
package com.vk.music.logger

import android.util.Log

/** The music part's log: every call goes to logcat under the "music" tag, the message joined from its pieces. */
object MusicLogger {
    private const val TAG = "music"

    @JvmStatic
    fun d(vararg objects: Any?) {
        Log.d(TAG, objects.joinToString(" "))
    }

    @JvmStatic
    fun debug(vararg objects: Any?) = d(*objects)

    @JvmStatic
    fun log(vararg objects: Any?) = d(*objects)

    @JvmStatic
    fun e(vararg objects: Any?) {
        Log.e(TAG, objects.joinToString(" "))
    }

    @JvmStatic
    fun error(vararg objects: Any?) = e(*objects)

    /** An error with its throwable, after the pieces of the message. */
    @JvmStatic
    fun logError(throwable: Throwable?, vararg objects: Any?) {
        Log.e(TAG, objects.joinToString(" "), throwable)
    }

    /** The handler that Rx chains of the music screens pass their errors to. */
    @JvmStatic
    fun getErrorLogger(): ((Throwable) -> Unit)? = { e(it) }
}
