/*
 * Every query reads the connectivity service afresh through AppContextHolder.context, so nothing
 * is cached and AppContextHolder must be set before the first call. All answers come from the
 * active network's NetworkInfo; with no active network they fall back to false, "NONE" or an empty
 * string.
 */
package com.vk.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * The device's network, as the connectivity service tells it.
 */
object DeviceState {

    /**
     * Lets Java callers reach the object as DeviceState.instance.
     */
    @JvmField
    val instance = this

    @Suppress("DEPRECATION")
    private fun activeNetwork(): NetworkInfo? =
        (AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(): Boolean = activeNetwork()?.isConnected == true

    /** "WIFI", "MOBILE" ..., or "NONE" offline. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkType(): String = activeNetwork()?.typeName ?: "NONE"

    /** The mobile network's kind ("LTE" ...), empty for others. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkSubtype(): String = activeNetwork()?.subtypeName.orEmpty()

    /** The network's extra name (the access point), empty where there is none. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkName(): String = activeNetwork()?.extraInfo.orEmpty()
}
