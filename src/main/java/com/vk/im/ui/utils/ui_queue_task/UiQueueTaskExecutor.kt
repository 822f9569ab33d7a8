/*
 * Keeps one running task in current and the rest in a queue. submit enqueues a task, and runNext
 * starts the head only when nothing runs. onFinished, or a cancel of the running task, frees the
 * slot for the next one.
 */
package com.vk.im.ui.utils.ui_queue_task

import java.util.ArrayDeque

/**
 * Runs submitted tasks one at a time, in order, on the main thread. Used only from the main thread.
 */
class UiQueueTaskExecutor {

    private val queue = ArrayDeque<UiQueueTask<*>>()
    private var current: UiQueueTask<*>? = null
    private var shutdown = false

    fun submit(origin: Any?, task: UiQueueTask<*>) {
        if (shutdown) return
        task.origin = origin
        task.executor = this
        queue.add(task)
        runNext()
    }

    /** Cancels the queued and the running tasks of the class. */
    fun cancel(taskClass: Class<*>) {
        // filter builds a separate list, so removing from the queue while walking that list is
        // allowed.
        queue.filter { taskClass.isInstance(it) }.forEach {
            queue.remove(it)
            it.cancel()
        }
        current?.let {
            if (taskClass.isInstance(it)) {
                it.cancel()
                current = null
                runNext()
            }
        }
    }

    fun cancelAll() {
        val tasks = queue.toList()
        queue.clear()
        tasks.forEach { it.cancel() }
        current?.cancel()
        // Nothing is started afterwards, since the queue is already empty.
        current = null
    }

    /** Cancels everything; later submits are ignored. */
    fun shutdown() {
        cancelAll()
        shutdown = true
    }

    internal fun onFinished(task: UiQueueTask<*>) {
        // The identity check keeps a task that is no longer current from ending the task that now
        // runs.
        if (current === task) {
            current = null
            runNext()
        }
    }

    private fun runNext() {
        if (current != null || shutdown) return
        val next = queue.poll() ?: return
        current = next
        next.start()
    }
}
