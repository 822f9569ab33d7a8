/*
 * Keeps the count in an AtomicInteger, so uploads finishing on several threads at once never lose
 * an increment.
 */
package com.vk.im.engine.internal.upload

import java.util.concurrent.atomic.AtomicInteger

/** Counts the attach uploads that have ended (uploaded or failed) since the engine started. */
class UploadTracker {
    private val finished = AtomicInteger()

    val finishedCount: Int
        get() = finished.get()

    fun onUploadFinished() {
        finished.incrementAndGet()
    }
}
