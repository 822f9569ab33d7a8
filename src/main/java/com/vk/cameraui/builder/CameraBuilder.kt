package com.vk.cameraui.builder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore

/**
 * Opens the camera for [ref] from [entryPoint]. The app's own camera screen is not in this build;
 * the system's camera is opened instead (in QR mode as well, to photograph the code).
 */
class CameraBuilder(private val ref: String, private val entryPoint: String) {

    private var qr = false

    fun qrMode(): CameraBuilder {
        qr = true
        return this
    }

    fun launch(context: Context): Boolean {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra("ref", ref).putExtra("entry_point", entryPoint).putExtra("qr", qr)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
