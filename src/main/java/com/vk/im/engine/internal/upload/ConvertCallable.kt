/*
 * Wraps one file conversion as a Callable so that ConvertUtils can run it as an engine command;
 * call passes the app context, source uri, target file and listener to the converter and returns
 * whatever Uri the converter produces.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.j.FileConverter
import com.vk.im.engine.j.ProgressListener
import java.io.File
import java.util.concurrent.Callable

internal class ConvertCallable<V>(private val converter: FileConverter,
                                  private val environment: ImEnvironment,
                                  private val uri: Uri,
                                  private val file: File,
                                  private val listener: ProgressListener) : Callable<Uri> {

    override fun call(): Uri {
        return converter.convert(environment.config.appContext, uri, file, listener)
    }

}
