/*
 * Maps mask keys to folders under the app's private files directory, with one folder per mask
 * beside a shared data folder. Masks are turned on only when native media support is present.
 */
package com.vk.media.camera.masks

import com.vk.core.util.AppContextHolder
import java.io.File

/**
 * Where the camera masks live on the device: one folder a mask, and the shared data of the mask engine.
 */
object CameraMasksUtils {

    /**
     * Every path here hangs off the files directory of the context that AppContextHolder holds, so
     * that context must be available before any call.
     */
    @JvmStatic
    fun getMasksDir(): File = File(AppContextHolder.context.filesDir, "masks")

    @JvmStatic
    fun getDataDir(): File = File(AppContextHolder.context.filesDir, "masks_data")

    @JvmStatic
    fun getMaskDir(key: String): File = File(getMasksDir(), key)

    /** The mask's folder; for no mask, a file that does not exist. */
    @JvmStatic
    fun getMaskFile(mask: String?): File =
        if (mask.isNullOrEmpty()) File(getMasksDir(), ".none") else getMaskDir(mask)

    /** Masks are drawn only where the media library (the mask processor) works. */
    @JvmStatic
    fun isEnabled(): Boolean = com.vk.medianative.MediaNative.isMediaSupported()

    /** The mask engine's shared data, which the processor loads. */
    @JvmStatic
    fun getResourcesPath(): String = getDataDir().absolutePath
}
