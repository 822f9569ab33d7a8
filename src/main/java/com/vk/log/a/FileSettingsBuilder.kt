/*
 * Collects the settings for file logging and turns them into FileSettings. appId, dir and
 * fileManager must be set before build, or validate throws a RuntimeException naming the first one
 * missing. The executor field is never assigned here, so each build call creates a new
 * single-thread executor. The file name always stays "VK.log".
 */
package com.vk.log.a

import com.vk.log.b.FileManager
import com.vk.log.settings.FileSettings
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FileSettingsBuilder {

    private var appId: String? = null
    private var dir: String? = null
    private var headerBuilder: HeaderFileBuilder = HeaderFileBuilder()
    private var executor: ExecutorService? = null
    private var fileManager: FileManager? = null
    private var fileName = "VK.log"

    fun setDir(dir: String) = apply {
        this.dir = dir
    }

    fun setFileManager(fileManager: FileManager) = apply {
        this.fileManager = fileManager
    }

    fun setHeaderBuilder(builder: HeaderFileBuilder) = apply {
        headerBuilder = builder
    }

    fun setAppId(appId: String) = apply {
        this.appId = appId
    }

    private fun validate() {
        if (appId == null) {
            throw RuntimeException("Need set appId")
        }
        if (dir == null) {
            throw RuntimeException("Need set dir")
        }
        if (fileManager == null) {
            throw RuntimeException("Need set fileManager")
        }
    }

    fun build(): FileSettings {
        validate()

        // E.g. dir "/data/logs" and appId "app" give "/data/logs/app" with a "/" separator.
        val logDirApp = "$dir${File.separator}$appId"

        return FileSettings(
            appId = appId!!,
            logDirApp = logDirApp,
            fileName = fileName,
            header = headerBuilder.endSection(),
            fileManager = fileManager!!,
            executorService = executor ?: Executors.newSingleThreadExecutor()
        )
    }

}
