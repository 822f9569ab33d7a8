/*
 * Maps each logger method onto the matching Log level under one tag: d to debug, info to info, and
 * both e overloads and logThrowable to error.
 */
package com.vk.instantjobs.utils

import android.util.Log
import com.vk.instantjobs.InstantJobLogger

/** Writes the job library's messages to logcat under [tag]. */
class LogCatLogger(private val tag: String) : InstantJobLogger {

    override fun d(msg: String) {
        Log.d(tag, msg)
    }

    override fun info(msg: String) {
        Log.i(tag, msg)
    }

    override fun e(msg: String) {
        Log.e(tag, msg)
    }

    override fun e(msg: String, cause: Throwable) {
        Log.e(tag, msg, cause)
    }

    override fun logThrowable(t: Throwable) {
        Log.e(tag, t.message, t)
    }
}
