/*
 * The executor sets executor and origin on submit and calls start, and execute does the work. It
 * reports through setResult or setResultError, which post the callback to the main thread. There,
 * unless the task was cancelled by then, the callback runs and the executor is told the task
 * finished.
 */
package com.vk.im.ui.utils.ui_queue_task

import android.os.Handler
import android.os.Looper

/**
 * A step of a screen's work run by a [UiQueueTaskExecutor]: [execute] starts it on the main thread,
 * and it ends when its result or error is set (from any thread); [onSuccess] or [onFailure] then run
 * on the main thread and the executor starts the next task. A cancelled task delivers nothing.
 */
abstract class UiQueueTask<R> {

    internal var executor: UiQueueTaskExecutor? = null
    internal var origin: Any? = null

    @Volatile
    var isCancelled = false
        private set

    protected abstract fun execute()

    protected abstract fun onSuccess(result: R)

    protected open fun onFailure(throwable: Throwable) {}

    protected open fun onCancel() {}

    /** A silent task shows no progress of its own while it runs. */
    open fun isSilent(): Boolean = false

    fun setResult(result: R) = deliver { onSuccess(result) }

    fun setResultError(throwable: Throwable) = deliver { onFailure(throwable) }

    internal fun start() {
        try {
            execute()
        } catch (e: Exception) {
            setResultError(e)
        }
    }

    internal fun cancel() {
        if (!isCancelled) {
            isCancelled = true
            onCancel()
        }
    }

    private fun deliver(block: () -> Unit) {
        mainHandler.post {
            // Checked when the block runs, not when it is posted, so a cancel that comes between
            // the two drops the result.
            if (!isCancelled) {
                block()
                executor?.onFinished(this)
            }
        }
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    }
}
