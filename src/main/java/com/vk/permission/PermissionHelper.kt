/*
 * Gives the permission arrays the screens ask for, plus one entry point that runs an action when
 * they are held and otherwise starts the system request. The storage set differs by platform: from
 * API 33 it names the image and video media permissions, and below that external storage reading.
 * The outcome of a request comes back to the activity's onRequestPermissionsResult under
 * REQUEST_CODE; nothing here listens for it.
 */
package com.vk.permission

import android.Manifest
import android.app.Activity
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import pub.devrel.easypermissions.EasyPermissions

/** The sets of runtime permissions the screens ask for. */
object PermissionHelper {

    /** The device's position (precise and coarse). */
    @JvmStatic
    fun getLocationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The device's photos and videos (the gallery). */
    @JvmStatic
    fun getStoragePermissions(): Array<String> =
        if (android.os.Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The microphone (voice messages). */
    @JvmStatic
    fun microphonePermissions(): Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * Runs [onGranted] when [activity] has [permissions] and answers true; else asks the user for
     * them and answers false (the action is tried again by the user once they are given; [onDenied]
     * is not called back here). [rationaleRes] and [deniedRes] name why they are needed.
     */
    @JvmStatic
    @JvmOverloads
    fun requestPermissions(activity: Activity, permissions: Array<String>, @StringRes rationaleRes: Int,
                           @StringRes deniedRes: Int, onGranted: () -> Unit, onDenied: (() -> Unit)? = null): Boolean {
        // Every given permission must be held; one missing permission leads to the request.
        if (EasyPermissions.hasPermissions(activity, *permissions)) {
            onGranted()
            return true
        }
        // Every request from here uses the same code, so the activity can't tell these requests
        // apart by code.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
        return false
    }

    /**
     * The single code all requests made through requestPermissions carry.
     */
    private const val REQUEST_CODE = 0x7a1
}
