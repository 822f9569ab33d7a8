/*
 * Walks a CauseProducer's parent chain and records each key() in a per-thread SparseArray. A
 * repeated key counts as a cycle and is reported once per process through an
 * OnHistoryCorruptionDetectedEvent. A chain longer than 60 links is reported on every call, yet
 * the method still returns false.
 */
package com.vk.im.engine.internal.causation

import android.util.SparseArray
import com.vk.core.util.getValue
import com.vk.core.util.threadLocal
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnHistoryCorruptionDetectedEvent
import com.vk.im.engine.exceptions.CycleInvocationException

internal class CycleInvocationDetector(private val environment: ImEnvironment) {

    /**
     * The array is per-thread, so concurrent checks never share it. It is cleared at the start of
     * each call.
     */
    private val invocations by threadLocal { SparseArray<CauseProducer>(20) }

    @Throws(CycleInvocationException::class)
    fun checkCycle(producer: CauseProducer): Boolean {
        invocations.clear()
        var counter = 0
        var item: CauseProducer? = producer
        while (item != null) {
            counter++
            val hashCode = item.key()
            // Two distinct producers with equal keys already count as a cycle.
            val existing = invocations.get(hashCode)
            if (existing == null) {
                invocations.put(hashCode, item)
                item = item.parent()
                continue
            }

            when {
                // hardError lives in the companion object, so it is shared by every instance and
                // thread. Once it is set, later cycles return true without posting another event.
                hardError -> return true // error already reported - interrupt all
                else -> {
                    hardError = true // mark error as reported
                    reportCycle(producer)
                    return true
                }
            }
        }

        // trace is a line - no cycles found; an overly long chain is still reported
        if (counter > 60) {
            // This report is not gated by hardError, so each call over 60 links posts an event.
            reportCycle(producer)
        }

        return false
    }

    private fun reportCycle(producer: CauseProducer) {
        // The producer is wrapped, and a fresh CycleInvocationException is attached as its cause
        // before posting.
        environment.postEvent(this, OnHistoryCorruptionDetectedEvent(withCause(wrap(producer), CycleInvocationException()).causeProducer))
    }

    companion object {
        @Volatile
        private var hardError: Boolean = false
    }
}
