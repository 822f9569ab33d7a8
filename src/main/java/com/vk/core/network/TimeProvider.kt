package com.vk.core.network

/** The current time in milliseconds, as the app's clocks read it. */
object TimeProvider {
    fun getCurrentTime(): Long = System.currentTimeMillis()
}
