/*
 * On a failed download, deletes both temporary files of the feature and then runs the callback, so
 * the download queue still moves on.
 */
package com.vk.ml

import base.helpers.general.misc.FileUtils
import io.reactivex.functions.Consumer
import java.io.File

internal class DownloadErrorConsumer(
    private val tmpModelFile: File,
    private val tmpMetaFile: File,
    private val consumer: () -> Unit
) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        FileUtils.deleteFile(tmpModelFile)
        FileUtils.deleteFile(tmpMetaFile)
        consumer()
    }
}
