package com.vk.media.camera.masks

import com.vk.core.util.AppContextHolder
import java.io.File

/**
 * Where the camera masks live on the device: one folder a mask, and the shared data of the mask engine.
 */
object CameraMasksUtils {

    @JvmStatic
    fun getMasksDir(): File = File(AppContextHolder.context.filesDir, "masks")

    @JvmStatic
    fun getDataDir(): File = File(AppContextHolder.context.filesDir, "masks_data")

    @JvmStatic
    fun getMaskDir(key: String): File = File(getMasksDir(), key)
}
