/*
 * A job enters through submit or initialize and gets a storage row and a ScheduledJob in the
 * scheduled list. schedule then hands run to asyncExecutor, where attempts loop until finish.
 * Cancel and release act on the same ScheduledJob from other threads through its flag, future and
 * latch. The list is guarded by this controller's lock and decides whether finish does anything,
 * so a job finishes at most once.
 */
package com.vk.instantjobs.impl

import android.content.Context
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.PersistedArgs
import com.vk.instantjobs.components.appstate.DefaultAppStateDetector
import com.vk.instantjobs.components.async.AsyncExecutor
import com.vk.instantjobs.exceptions.NonRestorableJobException
import com.vk.instantjobs.g.a.SerializersProvider
import com.vk.instantjobs.g.c.DefaultStorageManager
import com.vk.instantjobs.internal.sleep.Sleeper
import com.vk.instantjobs.internal.time.TimeProvider
import com.vk.instantjobs.services.JobsBackgroundServiceController
import com.vk.instantjobs.utils.LoggerController
import java.util.concurrent.ExecutorService

/**
 * Runs the jobs of one manager: stores each submitted job, runs it on the executor of its queue,
 * retries it after a failure as many times as the job allows, and removes it from the storage once
 * it has succeeded, failed for good or been cancelled. The background service is kept running while
 * there are jobs to run.
 */
internal class InstantJobController(
    private val context: Context,
    private val databaseName: String,
    private val serializersProvider: SerializersProvider,
    appStateDetector: DefaultAppStateDetector,
    private val storageManager: DefaultStorageManager,
    private val asyncExecutor: AsyncExecutor,
    notifyBuilderExecutor: ExecutorService,
    private val timeProvider: TimeProvider,
    private val sleeper: Sleeper,
    private val logger: LoggerController,
    private val payload: Any?
) {

    private val notifier = InstantJobNotifier(context, appStateDetector, notifyBuilderExecutor, payload)
    private val scheduled = ArrayList<InstantJobNotifier.ScheduledJob>()

    /** Restores the jobs that were stored and not finished before. */
    fun initialize(cause: Throwable) {
        logger.log("initialize jobs of $databaseName")
        // A row that cannot be turned back into a job, including one with a null type or args, is
        // deleted so that it does not fail again on every start.
        for (model in storageManager.getAll()) {
            val job = try {
                serializersProvider.createJob(model.type!!, PersistedArgs.parse(model.args!!))
            } catch (e: Throwable) {
                logger.error("cannot restore job ${model.type}", e)
                storageManager.remove(model.id)
                continue
            }
            schedule(job, model.id)
        }
    }

    fun submit(job: InstantJob, cause: Throwable) {
        val args = PersistedArgs()
        serializersProvider.writeArgs(job, args)
        // The row is written before scheduling, so a job submitted just before the process dies is
        // restored later. The current time orders the restored jobs.
        val model = storageManager.createModel(timeProvider.getCurrentTime(), serializersProvider.getJobType(job), args.toJsonString())
        logger.log("submit $job")
        schedule(job, model.id)
    }

    /** Cancels the jobs that match [condition]; the returned jobs can be awaited. */
    fun cancel(reason: String, condition: (InstantJob) -> Boolean): List<InstantJobNotifier.ScheduledJob> {
        val filter = ScheduleInvalidateFilter { condition(it.job) }
        val matching = synchronized(this) { scheduled.filter(filter) }
        for (item in matching) {
            // The flag is set before the interrupt, so run's catch sees it and returns instead of
            // retrying or calling onFailure.
            item.markCancelled()
            item.future?.cancel(true)
            logger.log("cancel ${item.job}: $reason")
            try {
                item.job.onCancel(payload)
            } catch (e: Throwable) {
                logger.error("onCancel failed for ${item.job}", e)
            }
            finish(item)
        }
        return matching
    }

    /** Stops running the jobs; the stored ones stay for the next controller. */
    fun release() {
        // Clearing the list under the lock makes any later finish a no-op, so the storage rows
        // stay for the next controller; onCancel is not called.
        val all = synchronized(this) { ArrayList(scheduled).also { scheduled.clear() } }
        for (item in all) {
            item.markCancelled()
            item.future?.cancel(true)
            item.markDone()
        }
        notifier.release()
        JobsBackgroundServiceController.stopService(context)
    }

    private fun schedule(job: InstantJob, storageId: Int) {
        job.onAttach(payload)
        val item = InstantJobNotifier.ScheduledJob(job, storageId)
        synchronized(this) {
            scheduled += item
            // The future is set under the same lock that cancel filters under, so a listed job's
            // future is always in place before cancel can see the job.
            item.future = asyncExecutor.schedule(Runnable { run(item) }, job.getQueueName(payload), 0)
        }
        JobsBackgroundServiceController.startService(context)
    }

    private fun run(item: InstantJobNotifier.ScheduledJob) {
        val job = item.job
        // Counts retries: with a retry count of 2, run tries up to three times, sleeping 1000 ms
        // and then 2000 ms between attempts.
        var attempt = 0
        while (!item.isCancelled()) {
            // Reporting 0 of 0 at each attempt lists the job in the notifier before the job
            // reports any progress.
            notifier.onProgress(item, 0, 0)
            try {
                job.onExecute(payload, object : InstantJob.Callback {
                    override fun onProgress(current: Long, total: Long) = notifier.onProgress(item, current, total)
                })
                logger.log("done $job")
                finish(item)
                return
            } catch (e: Throwable) {
                // A cancelled job is finished by cancel itself; an interrupt ends the run without
                // touching storage.
                if (item.isCancelled() || e is InterruptedException) return
                if (e is NonRestorableJobException || attempt >= job.getRetryCount(payload)) {
                    logger.error("failed $job", e)
                    job.onFailure(payload, e)
                    finish(item)
                    return
                }
                attempt++
                try {
                    sleeper.sleep(RETRY_DELAY_MS * attempt)
                } catch (interrupted: InterruptedException) {
                    return
                }
            }
        }
    }

    private fun finish(item: InstantJobNotifier.ScheduledJob) {
        val last = synchronized(this) {
            // False when cancel, release or an earlier finish already took the item, so nothing
            // below runs twice.
            if (!scheduled.remove(item)) return
            scheduled.isEmpty()
        }
        storageManager.remove(item.storageId)
        notifier.onFinish(item)
        item.markDone()
        // Only the job that empties the list stops the service; the next schedule starts it again.
        if (last) JobsBackgroundServiceController.stopService(context)
    }

    companion object {
        private const val RETRY_DELAY_MS = 1000L
    }
}
