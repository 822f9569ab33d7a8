/*
 * Holds a cache folder and its byte limit. clear deletes each entry listed in the folder.
 */
package com.vk.mediastore.a

import base.helpers.general.misc.FileUtils
import java.io.File

/**
 * The folder of cached GIF files, kept under maxBytes.
 */
class GifCache(val dir: File, val maxBytes: Long) {

    fun clear() {
        // listFiles gives null when dir is missing or unreadable, and clear then does nothing.
        dir.listFiles()?.forEach { FileUtils.delete(it) }
    }
}
