/*
 * A builder with one option. qrMode switches the target from the system capture intent to the
 * app's camera screen. launch starts the chosen screen with the ref, the entry point and the qr
 * flag as extras, and reports whether anything opened.
 */
package com.vk.cameraui.builder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import com.vk.cameraui.CameraActivity

/**
 * Opens the camera for [ref] from [entryPoint]: in QR mode the app's camera screen ([CameraActivity]), which
 * reads the code; otherwise the system's camera (the app's story camera is not in this build).
 */
class CameraBuilder(private val ref: String, private val entryPoint: String) {

    /**
     * Off by default; once qrMode sets it, nothing turns it off again.
     */
    private var qr = false

    fun qrMode(): CameraBuilder {
        qr = true
        return this
    }

    fun launch(context: Context): Boolean {
        // The same extras are added to either intent, including the system camera's.
        val intent = (if (qr) Intent(context, CameraActivity::class.java) else Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            .putExtra("ref", ref).putExtra("entry_point", entryPoint).putExtra("qr", qr)
        // If no activity handles the intent, launch returns false instead of throwing.
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
