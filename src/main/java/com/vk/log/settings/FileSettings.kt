/*
 * Holds nullable file-logging settings: app id, log directory, file name, header, file manager and
 * executor.
 */
package com.vk.log.settings

import com.vk.log.b.FileManager
import java.util.concurrent.ExecutorService

data class FileSettings(
    val appId: String?,
    val logDirApp: String?,
    val fileName: String?,
    val header: StringBuilder?,
    val fileManager: FileManager?,
    val executorService: ExecutorService?
)
