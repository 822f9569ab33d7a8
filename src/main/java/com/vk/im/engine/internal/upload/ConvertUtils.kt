/*
 * Converts a file before upload by running the conversion as an async engine command and waiting
 * on it.
 */
package com.vk.im.engine.internal.upload

import android.net.Uri
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.CallableImEngineCmd
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.internal.utils.FutureUtils
import com.vk.im.engine.j.FileConverter
import com.vk.im.engine.j.ProgressListener
import java.io.File

internal object ConvertUtils {

    fun convertFile(environment: ImEnvironment, srcUri: Uri, toFile: File, converter: FileConverter, tag: String, listener: ProgressListener): Uri {
        val context = environment.config.appContext
        // When the converter cannot handle the source, no command is submitted and the source uri
        // is returned unchanged.
        if (!converter.canConvert(context, srcUri)) return srcUri

        try {
            val cmd = CallableImEngineCmd(
                    ConvertCallable<Any>(converter, environment, srcUri, toFile, listener), tag)
            // The command runs asynchronously, but the caller blocks in FutureUtils.await until
            // the converted Uri is ready.
            val result = environment.submitCommandAsync(cmd)
            return FutureUtils.await<Uri>(result)
        } catch (ex: InterruptedException) {
            throw ex
        } catch (ex: Exception) {
            throw ImEngineException("Unable to convert file", ex)
        }

    }

}
