/*
 * Forwards each audio message load outcome from the player to the benchmark bridge, logging it
 * first and reporting both success and failure through the same reportFileLoad call.
 */
package com.vk.im.ui.providers.audiomsg

import android.net.Uri
import com.vk.audiomsg.player.impl.DefaultAudioMsgPlayer
import com.vk.bridges.BenchmarkBridge
import com.vk.log.L
import java.io.File

class BenchmarkLoadListener(private val benchmarkBridge: BenchmarkBridge) : DefaultAudioMsgPlayer.AudioMsgLoadListener {
    override fun onAudioMsgLoadSuccess(source: Uri, file: File, bytes: Long, durationMs: Long, responseHttpCode: Int, responseHttpHeaderFrontend: String?) {
        L.d("onAudioMsgLoadSuccess: source=$source, file=$file, fileSize=$bytes, durationMs=$durationMs, responseHttpCode=$responseHttpCode, responseHttpHeaderFrontend=$responseHttpHeaderFrontend")

        // A missing frontend header is reported as "unknown", and the error argument is null on
        // success.
        benchmarkBridge.reportFileLoad(
                source.toString(),
                bytes,
                durationMs,
                responseHttpCode,
                responseHttpHeaderFrontend ?: "unknown",
                null
        )
    }

    override fun onAudioMsgLoadError(source: Uri, t: Throwable?) {
        L.d("onAudioMsgLoadError: source=$source, error=$t")

        // Failures send zero size, duration and HTTP code with a null header, so only the
        // throwable marks the error.
        benchmarkBridge.reportFileLoad(
                source.toString(),
                0L,
                0L,
                0,
                null,
                t
        )
    }
}
