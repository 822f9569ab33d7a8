/*
 * Makes a Throwable whose stack trace is trimmed so it begins at the code that asked for it, which
 * records where a call came from.
 */
package com.vk.instantjobs.utils

/** Builds throwables that record where a call to the job manager came from. */
object ThrowableUtils {

    /** A throwable named [action] whose trace starts [framesToSkip] frames above the caller. */
    @JvmStatic
    fun create(action: String? = null, cause: Throwable? = null, framesToSkip: Int = 1): Throwable {
        val throwable = Throwable(action, cause)
        val trace = throwable.stackTrace
        // The added one drops create's own frame: with framesToSkip 1 and a 10-frame trace, skip
        // is 2 and frames 2 to 9 remain. The cap keeps copyOfRange in range when the trace is
        // shorter.
        val skip = (framesToSkip + 1).coerceAtMost(trace.size)
        throwable.stackTrace = trace.copyOfRange(skip, trace.size)
        return throwable
    }
}
