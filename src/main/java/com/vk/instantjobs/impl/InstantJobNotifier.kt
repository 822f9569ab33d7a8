/*
 * Every progress report or finish updates the running map and queues a rebuild on the executor for
 * the job's notification id. The rebuild gathers all running jobs with that id and lets the
 * triggering job fill one builder. It posts the result through the foreground service controller,
 * or cancels the notification when nothing runs or the job should not show. shownIds remembers
 * posted ids so release can cancel them. The maps and the released flag are guarded by this
 * notifier's lock, and job code runs outside it.
 */
package com.vk.instantjobs.impl

import android.content.Context
import androidx.core.app.NotificationCompat
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.components.appstate.AppState
import com.vk.instantjobs.components.appstate.AppStateDetector
import com.vk.instantjobs.services.JobsForegroundServiceController
import com.vk.instantjobs.utils.NotificationUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Shows the progress of the running jobs: one notification per notification id, filled by the jobs
 * that share it, posted through the foreground service while the jobs' conditions let it show.
 */
internal class InstantJobNotifier(
    private val context: Context,
    private val appStateDetector: AppStateDetector,
    private val executor: ExecutorService,
    private val payload: Any?
) {

    /** A submitted job on its way through the executor. */
    class ScheduledJob(val job: InstantJob, val storageId: Int) {
        @Volatile
        var future: Future<*>? = null

        @Volatile
        private var cancelled = false
        /**
         * A latch of one: extra markDone calls do nothing, and await returns at once after the
         * first.
         */
        private val done = CountDownLatch(1)

        fun isCancelled() = cancelled

        fun markCancelled() {
            cancelled = true
        }

        fun markDone() = done.countDown()

        /** Waits until the job has finished, failed, been cancelled or released. */
        fun await() = done.await()
    }

    /**
     * Insertion order lists jobs in the order they first reported; keys compare by identity.
     */
    private val running = LinkedHashMap<ScheduledJob, InstantJob.Progress>()
    private val shownIds = HashSet<Int>()
    private var released = false

    fun onProgress(scheduled: ScheduledJob, current: Long, total: Long) {
        synchronized(this) { running[scheduled] = InstantJob.Progress(current, total) }
        update(scheduled.job)
    }

    fun onFinish(scheduled: ScheduledJob) {
        synchronized(this) { running.remove(scheduled) }
        update(scheduled.job)
    }

    fun release() {
        val ids = synchronized(this) {
            released = true
            ArrayList(shownIds).also { shownIds.clear() }
        }
        ids.forEach { JobsForegroundServiceController.cancelNotification(context, it) }
    }

    private fun isVisible(job: InstantJob): Boolean {
        // ALWAYS with hide condition WHEN_UI_VISIBLE shows only in the background, while
        // WHEN_UI_INVISIBLE hides in the foreground whatever the hide condition.
        val foreground = appStateDetector.state == AppState.FOREGROUND
        val show = when (job.getNotificationShowCondition()) {
            InstantJob.NotificationShowCondition.ALWAYS -> true
            InstantJob.NotificationShowCondition.WHEN_UI_INVISIBLE -> !foreground
            InstantJob.NotificationShowCondition.NEVER -> false
        }
        return show && !(foreground && job.getNotificationHideCondition() == InstantJob.NotificationHideCondition.WHEN_UI_VISIBLE)
    }

    private fun update(job: InstantJob) {
        val id = job.getNotificationId(payload)
        if (id == 0) return
        synchronized(this) {
            if (released) return
            // Built off the caller's thread, so updateNotification never runs inside a job's own
            // progress call.
            executor.execute { buildAndPost(job, id) }
        }
    }

    private fun buildAndPost(job: InstantJob, id: Int) {
        val jobs = synchronized(this) {
            running.filterKeys { it.job.getNotificationId(payload) == id }.mapKeys { it.key.job }
        }
        // Visibility follows the job that triggered this rebuild, not the others sharing the id.
        if (jobs.isEmpty() || !isVisible(job)) {
            if (synchronized(this) { shownIds.remove(id) }) {
                JobsForegroundServiceController.cancelNotification(context, id)
            }
            return
        }
        NotificationUtils.ensureChannel(context)
        val builder = NotificationCompat.Builder(context, NotificationUtils.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
        job.updateNotification(payload, jobs, builder)
        synchronized(this) {
            // Checked again because release may have run while the builder was being filled.
            if (released) return
            shownIds += id
            JobsForegroundServiceController.startNotification(context, id, builder.build())
        }
    }
}
