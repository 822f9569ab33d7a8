/*
 * Streams an HTTP GET into a file on the IO scheduler, emitting a progress result after every
 * chunk and a final one marked completed.
 */
package com.vk.core.network

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads a URL into a file, telling the progress and, last, the completed download.
 */
object RxFileDownloader {

    class DownloadResult(val file: File, val downloaded: Long, val total: Long, private val completed: Boolean) {
        fun isCompleted() = completed
    }

    @JvmStatic
    fun download(url: String, file: File): Observable<DownloadResult> = Observable.create<DownloadResult> { emitter ->
        val response = Network.client().newCall(Request.Builder().url(url).build()).execute()
        response.use {
            val body = it.body()
            if (!it.isSuccessful || body == null) {
                // Thrown inside create, so the error reaches subscribers through onError.
                throw IOException("Download of $url failed: ${it.code()}")
            }
            // contentLength is -1 when the server sends no length, so total may be -1.
            val total = body.contentLength()
            var downloaded = 0L
            file.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                // Disposal ends the loop between reads. Example: 20000 bytes read in full
                // 8192-byte chunks emit 8192, 16384 and 20000, then the completed 20000.
                while (!emitter.isDisposed) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read)
                    downloaded += read
                    emitter.onNext(DownloadResult(file, downloaded, total, false))
                }
            }
            emitter.onNext(DownloadResult(file, downloaded, total, true))
            emitter.onComplete()
        }
    }.subscribeOn(Schedulers.io())
}
