/*
 * Classifies the active connection from ConnectivityManager's deprecated NetworkInfo into a short
 * label.
 */
package com.vk.core.network.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.vk.core.util.AppContextHolder

object NetworkUtils {

    /**
     * The kind of the active connection: "wifi", "ethernet", "lte", "3g", "edge" (2G), "other" for
     * another mobile network, "none" when there is none.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getConnectionType(): String {
        val manager = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network and a network that is not connected both give "none".
        val info = manager.activeNetworkInfo ?: return "none"
        if (!info.isConnected) return "none"
        // Transport types besides Wi-Fi, Ethernet and mobile, such as Bluetooth or VPN, give
        // "other".
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            // Mobile subtypes map by generation: 2G-era ones to "edge", the UMTS, HSPA and EVDO
            // families to "3g", and LTE to "lte". Others, for example NETWORK_TYPE_NR or an
            // unknown subtype, give "other".
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_LTE -> "lte"
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "edge"
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B -> "3g"
                else -> "other"
            }
            else -> "other"
        }
    }
}
