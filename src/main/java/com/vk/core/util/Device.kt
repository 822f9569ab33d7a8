package com.vk.core.util

/** What the device the app runs on allows. */
object Device {
    /** Devices on which a long press on text opens the system's own menu instead; none is known here. */
    @JvmStatic
    fun isLongClickBlocked(): Boolean = false
}
