/*
 * A WithCause whose cause is fixed when it is built; setCause keeps the interface's no-op.
 */
package com.vk.im.engine.internal.causation

/** Holds a fixed cause. */
class SimpleWithCause(private val producer: CauseProducer) : WithCause {
    override fun getCause(): CauseProducer = producer
}
