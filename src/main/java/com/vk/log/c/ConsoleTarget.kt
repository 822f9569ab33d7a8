/*
 * Maps each L.LogType to an android.util.Log priority and prints it; the when has no else branch,
 * so any new type must be mapped here.
 */
package com.vk.log.c

import android.util.Log
import com.vk.log.L

/**
 * Writes every entry to logcat with the priority of its type.
 */
class ConsoleTarget : LogTarget() {

    override fun log(type: L.LogType, tag: String?, msg: String?) {
        val priority = when (type) {
            L.LogType.v -> Log.VERBOSE
            L.LogType.d -> Log.DEBUG
            L.LogType.i -> Log.INFO
            L.LogType.w -> Log.WARN
            L.LogType.e -> Log.ERROR
        }
        Log.println(priority, tag, msg ?: "null")
    }
}
