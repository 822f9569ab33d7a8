/*
 * Filters messages by level before they reach the logger, and a null logger drops everything.
 */
package com.vk.instantjobs.utils

import com.vk.instantjobs.InstantJobLogLevel
import com.vk.instantjobs.InstantJobLogger
import com.vk.instantjobs.components.appstate.AppState
import com.vk.instantjobs.components.appstate.AppStateDetector

/** Hands the manager's messages to the logger when the log level lets them through. */
internal class LoggerController(
    private val logger: InstantJobLogger?,
    private val logLevel: InstantJobLogLevel
) : AppStateDetector.StateListener {

    fun log(message: String) {
        // Only VERBOSE lets these through.
        if (logLevel == InstantJobLogLevel.VERBOSE) logger?.d(message)
    }

    fun error(message: String, cause: Throwable) {
        // Errors pass at both ERROR and VERBOSE.
        if (logLevel != InstantJobLogLevel.NONE) logger?.e(message, cause)
    }

    /**
     * As a state listener, it logs each app state change, which is visible only at VERBOSE.
     */
    override fun onStateChanged(state: AppState) {
        log("app state: $state")
    }
}
