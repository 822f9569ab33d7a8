/*
 * Sends work to the main thread through one Handler on the main Looper, built on first use. It
 * tells threads apart by comparing the current Looper with the main one. runWithTimeout instead
 * runs its block on a short-lived worker thread and blocks the caller until the result or the
 * timeout.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object ThreadUtils {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    @JvmStatic
    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }

    /** The same as [removeCallbacks]. */
    @JvmStatic
    fun cancel(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the work runs at once, before this call returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else handler.post(runnable)
    }

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) = runOnUiThread(Runnable { block() })

    /** Fails when called off the main thread. */
    @JvmStatic
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "This call must run on the main thread" }
    }

    /** Fails when called on the main thread: the work that follows must not block it. */
    @JvmStatic
    fun checkNotMainThread() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "This call must not run on the main thread" }
    }

    /**
     * Runs [block] on another thread and waits at most [timeoutMs] for its result: a timeout
     * throws TimeoutException (the block is interrupted), a failure of the block is thrown as is.
     */
    @JvmStatic
    fun <T> runWithTimeout(timeoutMs: Long, block: () -> T): T {
        // Each call builds a new single-thread executor. The shutdown in finally lets its thread
        // end once the block finishes, even after a timeout.
        val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
        try {
            val future = executor.submit(java.util.concurrent.Callable { block() })
            try {
                return future.get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)
            } catch (e: java.util.concurrent.ExecutionException) {
                // Rethrows the block's own exception, and the wrapper itself only when it carries
                // no cause.
                throw e.cause ?: e
            } catch (e: java.util.concurrent.TimeoutException) {
                // cancel(true) interrupts the worker. A block that ignores interrupts runs on
                // until it returns, and its result is dropped.
                future.cancel(true)
                throw e
            }
        } finally {
            executor.shutdown()
        }
    }
}
