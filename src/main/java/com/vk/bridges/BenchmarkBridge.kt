/*
 * Declares the one callback through which a finished or failed file download's figures are
 * reported.
 */
package com.vk.bridges

/** Where the app reports how a file's download went (its size, time, HTTP answer; the error, if it failed). */
interface BenchmarkBridge {
    fun reportFileLoad(url: String, bytes: Long, durationMs: Long, httpCode: Int, frontend: String?, error: Throwable?)
}
