/*
 * Hands out named files in one folder and deletes the entries last modified more than ttlMs ago,
 * one day by default.
 */
package com.vk.im.engine.internal.storage.delegates.temp

import java.io.File
import java.util.concurrent.TimeUnit

/** The engine's temporary files (a file prepared for upload...), in their own folder of the app's cache. */
class TempStorageManager(private val dir: File, private val ttlMs: Long = TimeUnit.DAYS.toMillis(1)) {

    /** The temporary file of that name (the folder is made if missing). */
    fun getFile(name: String): File = File(dir.apply { mkdirs() }, name)

    /** Deletes the temporary files older than a day. */
    fun trim() {
        val oldest = System.currentTimeMillis() - ttlMs
        // A missing folder gives null, so nothing runs; an old subfolder is deleted with all its
        // contents.
        dir.listFiles()?.filter { it.lastModified() < oldest }?.forEach { it.deleteRecursively() }
    }
}
