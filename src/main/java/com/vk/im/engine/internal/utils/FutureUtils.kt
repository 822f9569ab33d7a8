/*
 * Blocks until a future completes and unwraps ExecutionException, so callers see the task's own
 * exception.
 */
package com.vk.im.engine.internal.utils

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

object FutureUtils {

    /** Waits for [future] and gives its result; a failure is thrown as the command threw it. */
    fun <V> await(future: Future<V>): V = try {
        future.get()
    } catch (e: ExecutionException) {
        // If the wrapper has no cause, the ExecutionException itself is thrown.
        throw e.cause ?: e
    }
}
