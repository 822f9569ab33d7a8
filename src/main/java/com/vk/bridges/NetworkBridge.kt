/*
 * One shared instance reads the connection state from the system service through the application
 * context.
 */
package com.vk.bridges

import android.content.Context
import android.net.ConnectivityManager
import com.vk.core.util.AppContextHolder

/** The device's network state, for screens that reconnect when they come back. */
class NetworkBridge private constructor() {

    /** Whether the device has a network connection now. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        // If the service is missing or of another type, manager is null and the result below is
        // false.
        val manager = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No active network, or one that is not connected yet, also gives false; only a connected
        // active network gives true.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private val instance = NetworkBridge()

        @JvmStatic
        fun getInstance(): NetworkBridge = instance
    }
}
