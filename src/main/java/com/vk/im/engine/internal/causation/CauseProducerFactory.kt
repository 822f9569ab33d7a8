/*
 * Turns any publisher object into a cause link and keeps the publisher itself as the link's
 * producer.
 */
package com.vk.im.engine.internal.causation

/** Builds the cause of an event from whatever published it. */
object CauseProducerFactory {

    /**
     * A cause that is already a link or carries one is taken as it is; anything else becomes a new
     * link whose trace starts [trim] frames above this call.
     */
    @JvmStatic
    fun create(cause: Any?, trim: Int): CauseProducer? = when (cause) {
        null -> null
        is CauseProducer -> cause
        is WithCause -> cause.getCause()
        else -> {
            val message = cause.toString()
            // The trim is capped at one less than the current stack depth, so with 20 frames a
            // trim of 50 becomes 19; the key is the object's identity hash.
            CauseProducer(createTrimmedThrowable(message, trim.coerceAtMost(Throwable().stackTrace.size - 1)), System.identityHashCode(cause), message, threadName(), cause)
        }
    }
}
