package com.vk.core.network

/** The current time that the app goes by, in ms. */
object TimeProvider {

    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()
}
