/*
 * Reads Settings.Secure.ANDROID_ID through the content resolver, giving an empty string when the
 * system returns null.
 */
package com.vk.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/** The id of this device the server knows the app's installs by (the system's Android id). */
object DeviceIdProvider {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
