/*
 * Adapts the untyped InstantJob callbacks to overloads typed with ImEnvironment, so subclasses
 * work with the messaging environment directly. Each untyped override casts its argument and calls
 * the matching typed overload. Where a typed overload has a default, it either does nothing or
 * calls InstantJob's own implementation. Subclasses must implement onExecute and may override the
 * rest.
 */
package com.vk.im.engine.internal.j

import androidx.core.app.NotificationCompat

import com.vk.im.engine.ImEnvironment
import com.vk.instantjobs.InstantJob

abstract class ImInstantJob : InstantJob() {

    open fun onAttach(environment: ImEnvironment) {
        // The super call is non-virtual, so it reaches InstantJob's untyped onAttach and does not
        // loop back into the override below.
        super.onAttach(environment)
    }

    // The untyped overrides cast the environment and delegate to the typed overloads.
    override fun onAttach(environment: Any?) {
        // The cast throws if the job is given null or any environment that is not an
        // ImEnvironment.
        onAttach(environment as ImEnvironment)
    }

    abstract fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback)

    override fun onExecute(environment: Any?, callback: InstantJob.Callback) {
        onExecute(environment as ImEnvironment, callback)
    }

    /**
     * The empty defaults ignore failures and cancellations unless a subclass overrides them.
     */
    open fun onFailure(environment: ImEnvironment, t: Throwable) {
    }

    override fun onFailure(environment: Any?, t: Throwable) {
        onFailure(environment as ImEnvironment, t)
    }

    open fun onCancel(environment: ImEnvironment) {
    }

    override fun onCancel(environment: Any?) {
        onCancel(environment as ImEnvironment)
    }

    open fun updateNotification(environment: ImEnvironment, map: Map<InstantJob, InstantJob.Progress>, builder: NotificationCompat.Builder) {
        return super.updateNotification(environment, map, builder)
    }

    override fun updateNotification(environment: Any?, map: Map<InstantJob, InstantJob.Progress>, builder: NotificationCompat.Builder) {
        updateNotification(environment as ImEnvironment, map, builder)
    }

    open fun getQueueName(environment: ImEnvironment): String {
        return super.getQueueName(environment)
    }

    override fun getQueueName(environment: Any?): String {
        return getQueueName(environment as ImEnvironment)
    }

    open fun getNotificationId(environment: ImEnvironment): Int {
        return super.getNotificationId(environment)
    }

    override fun getNotificationId(environment: Any?): Int {
        return getNotificationId(environment as ImEnvironment)
    }

    open fun getRetryCount(environment: ImEnvironment): Int {
        return super.getRetryCount(environment)
    }

    override fun getRetryCount(environment: Any?): Int {
        return getRetryCount(environment as ImEnvironment)
    }

}
