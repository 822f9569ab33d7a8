package com.vk.permission

import android.Manifest

/** The sets of runtime permissions the screens ask for. */
object PermissionHelper {

    /** The device's position (precise and coarse). */
    @JvmStatic
    fun getLocationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
