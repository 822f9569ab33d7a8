/*
 * Zips named entries from one directory into a single archive in that directory. createArchive
 * clears the zip, flattens directories recursively into regular files, hands the list to the file
 * manager and reports the path and outcome to the callback on the calling thread.
 */
package com.vk.log.d

import androidx.annotation.WorkerThread
import com.vk.log.b.FileManager
import java.io.File

class Archive(private val directory: String,
              private val names: List<String>,
              private val baseName: String = "VK.logup",
              private val fileManager: FileManager,
              private val callback: Callback) {

    interface Callback {

        //CALL NOT ANDROID MAIN THREAD
        fun onComplete(zipPath: String, success: Boolean)
    }

    private val files = names.map {
        File(directory + File.separator + it)
    }
    /**
     * With directory "/logs" and the default base name this is "/logs/VK.logup.zip".
     */
    val zipPath: String = directory + File.separator + baseName + ".zip"

    private var zip: File = File(zipPath)

    /**
     * Entries that no longer exist are skipped, and a directory whose listing returns null yields
     * nothing.
     */
    private fun collectFiles(files: List<File>?): List<File> {
        if (files == null) {
            return emptyList()
        }
        return mutableListOf<File>().apply {
            files.forEach { file ->
                if (file.exists()) if (file.isDirectory) {
                    addAll(collectFiles(file.listFiles()?.toList()))
                } else {
                    file.setExecutable(false)
                    add(file)
                }
            }
        }
    }

    @WorkerThread
    fun createArchive() {
        fileManager.resetFile(zip)
        val success = fileManager.zipFiles(
            directory,
            collectFiles(files),
            zip
        )
        callback.onComplete(zipPath, success)
    }

}
