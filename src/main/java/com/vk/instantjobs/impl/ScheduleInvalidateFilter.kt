/*
 * Wraps a predicate so a scheduled job passes only when it is not cancelled, and the wrapped
 * filter is never called for cancelled jobs.
 */
package com.vk.instantjobs.impl

internal class ScheduleInvalidateFilter(
    private val filter: (InstantJobNotifier.ScheduledJob) -> Boolean
) : (InstantJobNotifier.ScheduledJob) -> Boolean {

    override fun invoke(job: InstantJobNotifier.ScheduledJob): Boolean =
        accepts(job)

    fun accepts(job: InstantJobNotifier.ScheduledJob): Boolean {
        return !job.isCancelled()
                && filter.invoke(job)
    }
}
