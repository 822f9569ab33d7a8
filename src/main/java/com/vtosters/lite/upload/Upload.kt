/*
 * Runs each task's blocking upload on RxJava's io scheduler, then moves to the main thread to
 * notify every registered listener whose uploadId equals the task id. Any Exception from upload()
 * turns into a failure report that carries the task's source attachment.
 */
package com.vtosters.lite.upload

import com.vk.core.util.ThreadUtils
import io.reactivex.schedulers.Schedulers

/** Runs uploads in the background and tells their [UploadListener]s (on the main thread) how they ended. */
object Upload {

    private val listeners = ArrayList<UploadListener>()

    @JvmStatic
    fun start(task: UploadTask<*>) {
        Schedulers.io().scheduleDirect {
            val result = try {
                task.upload()
            } catch (e: Exception) {
                null
            }
            ThreadUtils.runOnUiThread {
                // Cancelling only silences this report: an upload that is already running still
                // finishes, and the flag is read only after it returns.
                if (!task.cancelled) {
                    listeners.filter { it.uploadId == task.id }.forEach {
                        if (result != null) it.callback.onUploadDone(task.id, result) else it.callback.onUploadFailed(task.id, task.source)
                    }
                }
            }
        }
    }

    /** The task's end is told to no one. */
    @JvmStatic
    fun cancel(task: UploadTask<*>) {
        task.cancelled = true
    }

    internal fun register(listener: UploadListener) {
        listeners += listener
    }

    internal fun unregister(listener: UploadListener) {
        listeners -= listener
    }
}
