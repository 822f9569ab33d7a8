/*
 * Builds WithCause wrappers around CauseProducer records, each holding a message, a key, the
 * current thread name and a stack trace trimmed to start at the caller.
 */
package com.vk.im.engine.internal.causation

import com.vk.core.util.attachCause

/**
 * With a 10-frame trace and trim 2, frames 2 to 9 are copied, so 8 remain.
 */
internal fun createTrimmedThrowable(cause: String, trim: Int): Throwable {
    val throwable = Throwable(cause)
    // Drops the topmost frames so the trace starts at the caller
    val size = throwable.stackTrace.size - trim
    val trimmed = arrayOfNulls<StackTraceElement>(size)
    System.arraycopy(throwable.stackTrace, trim, trimmed, 0, size)
    throwable.stackTrace = trimmed
    return throwable
}

internal fun withCause(producer: Any?, cause: Throwable): WithCause {
    val msg = producer.toString()
    // Trim 2 drops the frames of createTrimmedThrowable and withCause, so the trace starts at
    // withCause's caller.
    cause.attachCause(createTrimmedThrowable(msg, trim = 2))
    // The key is always 0 here, unlike fromMessage, which uses the message's hashCode.
    return SimpleWithCause(CauseProducer(cause, 0, msg, threadName(), producer))
}

internal fun fromMessage(cause: String): WithCause {
    return SimpleWithCause(CauseProducer(createTrimmedThrowable(cause, trim = 2), cause.hashCode(), cause, threadName(), cause))
}

internal fun wrap(producer: CauseProducer): WithCause {
    return SimpleWithCause(producer)
}

internal fun threadName(): String {
    return Thread.currentThread().name
}

internal fun classOf(producer: Any?): Class<*> {
    // A null producer maps to Void.TYPE instead of null.
    return producer?.javaClass ?: Void.TYPE
}
