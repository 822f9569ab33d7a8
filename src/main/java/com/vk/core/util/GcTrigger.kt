/*
 * Calls Runtime.gc and then System.runFinalization; both are requests the runtime may act on late
 * or not at all.
 */
package com.vk.core.util

/**
 * Asks the runtime for a garbage collection, e.g. before retrying an allocation that ran out of memory.
 */
object GcTrigger {

    @JvmStatic
    fun trigger() {
        Runtime.getRuntime().gc()
        System.runFinalization()
    }
}
