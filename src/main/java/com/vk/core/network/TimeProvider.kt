/*
 * Keeps an offset between the server's clock and the device's clock and applies it to every time
 * it reports.
 */
package com.vk.core.network

/** The current time that the app goes by, in ms: the device's clock, moved to the server's once it is known. */
object TimeProvider {

    /**
     * Volatile so that a new offset is seen at once by other threads.
     */
    @Volatile
    private var serverOffset = 0L

    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis() + serverOffset

    @JvmStatic
    fun currentTimeMs(): Long = currentTime()

    /** The same as [currentTime]. */
    @JvmStatic
    fun now(): Long = currentTime()

    /** For callers that name the provider's instance. */
    @JvmStatic
    val instance: TimeProvider
        get() = this

    /** The server's time now, in ms; 0 when the server did not say. */
    @JvmStatic
    fun setServerTime(serverTime: Long) {
        // Example: the server says 1500 while the device reads 1000, so the offset is 500 and
        // currentTime adds 500. Non-positive input keeps the old offset.
        if (serverTime > 0) serverOffset = serverTime - System.currentTimeMillis()
    }

    /** A time of the server's clock (ms) on the device's clock. */
    @JvmStatic
    fun toLocalTime(serverTime: Long): Long = serverTime - serverOffset
}
