/*
 * An immutable record read through accessor methods; the links form a chain to the root through
 * parent().
 */
package com.vk.im.engine.internal.causation

/**
 * One link of the chain of callers that led to a command or an event: the throwable that holds
 * where it was made, a key that tells equal links apart, and the link it was made from.
 */
class CauseProducer(
    private val throwable: Throwable,
    private val key: Int,
    val message: String,
    val threadName: String,
    val producer: Any?,
    private val parent: CauseProducer? = null
) {
    fun cause(): Throwable = throwable

    fun key(): Int = key

    /**
     * Null at the root of the chain.
     */
    fun parent(): CauseProducer? = parent

    override fun toString() = "CauseProducer($message on $threadName)"

    /**
     * withCause goes through the package-level withCause function and unwraps its cause with !!,
     * so a null cause there throws NullPointerException.
     */
    companion object {
        /** A link for [producer] that failed with [cause]. */
        @JvmStatic
        fun withCause(producer: Any?, cause: Throwable): CauseProducer =
            com.vk.im.engine.internal.causation.withCause(producer, cause).getCause()!!
    }
}
