/*
 * Wraps one file with an output stream held open for it and a byte limit that callers can test.
 */
package com.vk.log.e

import com.vk.log.b.FileManager
import java.io.File
import java.io.FileOutputStream

class FileChunk(private val directory: String, private val name: String, private val maxSize: Int = 4 * 1024 * 1024, private val fileManager: FileManager) {

    private val path: String = directory.joinPath(name)
    val file: File = File(path)
    var stream: FileOutputStream? = null
        private set

    private fun String.joinPath(fileName: String): String {
        return "$this${File.separator}$fileName"
    }

    /**
     * A missing file is created and its stream replaced; an existing file gets a stream only if
     * none is held.
     */
    fun open() {
        if (!file.exists()) {
            fileManager.createFile(file)
            stream?.let {
                fileManager.close(it)
            }
            stream = fileManager.openStream(file)
        } else {
            if (stream == null) {
                stream = fileManager.openStream(file)
            }
        }
    }

    fun isEmpty(): Boolean {
        return file.length() == 0L
    }

    fun isFull(): Boolean {
        // The test is strictly greater, so a file of exactly the default 4194304 bytes is not yet
        // full.
        return file.length() > maxSize
    }

    fun reset() {
        if (file.length() > 0L) {
            fileManager.resetFile(file)
            stream?.let {
                fileManager.close(it)
            }
            stream = fileManager.openStream(file, false)
        }
    }

    /**
     * Runs after the property initializers, so file and stream are already set when open is
     * called.
     */
    init {
        open()
    }

}
