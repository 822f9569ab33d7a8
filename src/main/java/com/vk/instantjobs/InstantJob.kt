/*
 * Subclasses supply onExecute. InstantJobController and InstantJobNotifier call the hooks and read
 * the settings each time they need them.
 */
package com.vk.instantjobs

import androidx.core.app.NotificationCompat

/**
 * A unit of work run by [InstantJobManager]: persisted through its [InstantJobSerializer], run on the
 * executor of its queue, retried [getRetryCount] times, and shown in a notification while it runs
 * when its show condition holds. The environment is the payload given to [InstantJobManager.start].
 */
abstract class InstantJob {

    /**
     * Read by InstantJobNotifier: ALWAYS shows the notification, WHEN_UI_INVISIBLE shows it only
     * while the app is not in the foreground, and NEVER does not show it at all.
     */
    enum class NotificationShowCondition { ALWAYS, WHEN_UI_INVISIBLE, NEVER }

    /**
     * WHEN_UI_VISIBLE hides the notification while the app is in the foreground, even under
     * ALWAYS.
     */
    enum class NotificationHideCondition { WHEN_UI_VISIBLE, NEVER }

    /** Progress of a running job, [current] of [total]. */
    data class Progress(val current: Long, val total: Long)

    /** Given to [onExecute]: the job reports its progress here. */
    interface Callback {
        fun onProgress(current: Long, total: Long)
    }

    open fun onAttach(environment: Any?) {}

    /**
     * Returning means success. Throwing leads to a retry, unless the retries are spent or the
     * exception is a NonRestorableJobException.
     */
    abstract fun onExecute(environment: Any?, callback: Callback)

    open fun onFailure(environment: Any?, t: Throwable) {}

    open fun onCancel(environment: Any?) {}

    /** Fills the notification shown for the running jobs that share this job's notification id. */
    open fun updateNotification(environment: Any?, map: Map<InstantJob, Progress>, builder: NotificationCompat.Builder) {}

    /** Jobs of one queue run one at a time, in order; an empty name runs on the shared pool. */
    open fun getQueueName(environment: Any?): String = ""

    /**
     * Retries after the first attempt: 2 allows up to three runs.
     */
    open fun getRetryCount(environment: Any?): Int = 0

    open fun getNotificationId(environment: Any?): Int = 0

    open fun getNotificationShowCondition(): NotificationShowCondition = NotificationShowCondition.NEVER

    open fun getNotificationHideCondition(): NotificationHideCondition = NotificationHideCondition.NEVER
}
