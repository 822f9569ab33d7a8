/*
 * Base for log sinks set up from FileSettings; init must come first, since it fills the lateinit
 * fields and only then calls onInit, so subclasses find them ready.
 */
package com.vk.log.e

import com.vk.log.b.FileManager
import com.vk.log.settings.FileSettings
import java.io.File
import java.io.OutputStream
import java.util.concurrent.ExecutorService

abstract class FileWritable {

    lateinit var setting: FileSettings

    var path: String = ""
        private set

    lateinit var fileManager: FileManager
    protected lateinit var executor: ExecutorService

    fun init(settings: FileSettings) {
        this.setting = settings
        path = "${settings.logDirApp}${File.separator}${settings.fileName}"
        // Throws here if the settings lack an executor or a file manager.
        executor = settings.executorService!!
        fileManager = settings.fileManager!!
        onInit()
    }

    protected abstract fun onInit()

    /**
     * Queues the write, so the caller returns before the text reaches the stream.
     */
    protected fun writeAsync(output: OutputStream, text: String) {
        executor.execute(object : Runnable {
            override fun run() {
                fileManager.writeToStream(output, text)
            }

        })
    }

    abstract fun write(text: String)

    abstract fun isActive(): Boolean

    abstract fun stop()
}
