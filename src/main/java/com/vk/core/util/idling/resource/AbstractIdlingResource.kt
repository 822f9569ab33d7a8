/*
 * Counts work in flight with an AtomicInteger, so increment and decrement may come from any
 * thread. Each increment is meant to be paired with one decrement.
 */
package com.vk.core.util.idling.resource

import java.util.concurrent.atomic.AtomicInteger

/** Work in flight that a test may wait for: busy while the count is above zero. */
abstract class AbstractIdlingResource {

    private val count = AtomicInteger()

    val isIdleNow: Boolean
        get() = count.get() == 0

    fun increment() {
        count.incrementAndGet()
    }

    /** One piece of work ended; the count never goes below zero. */
    fun decrement() {
        // An extra decrement at 0 leaves the count at 0, so the next increment still marks the
        // resource busy.
        count.updateAndGet { if (it > 0) it - 1 else 0 }
    }
}
