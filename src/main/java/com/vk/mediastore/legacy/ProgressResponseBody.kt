/*
 * Wraps an OkHttp response body so that reading it reports download progress to a listener. The
 * real source is wrapped once, lazily, in a forwarding source. It calls onStart before the first
 * read, onProgress with the running byte total after each read that returns data, and onFinish
 * when a read returns -1. Content type and length pass straight through.
 */
package com.vk.mediastore.legacy

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class ProgressResponseBody(private val responseBody: ResponseBody, private val listener: ProgressListener) : ResponseBody() {

    interface ProgressListener {
        fun onStart()
        fun onProgress(bytesRead: Long, totalBytes: Long)
        fun onFinish()
    }

    /**
     * Every source() call returns this one wrapper, so the byte count and the started flag carry
     * across calls.
     */
    private val bufferedSource by lazy {
        Okio.buffer(wrapSource(responseBody.source()))
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            var bytesRead = 0L
            var started = false

            override fun read(sink: Buffer, byteCount: Long): Long {
                if (!started) {
                    listener.onStart()
                    started = true
                }
                val read = super.read(sink, byteCount)
                if (read == -1L) {
                    listener.onFinish()
                } else {
                    bytesRead += read
                    // Reads of 8192 and then 4000 bytes report 8192 and then 12192, each against
                    // the same content length.
                    listener.onProgress(bytesRead, responseBody.contentLength())
                }
                return read
            }
        }
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        return bufferedSource
    }
}
