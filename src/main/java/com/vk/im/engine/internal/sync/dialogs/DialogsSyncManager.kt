/*
 * Subscribes the queue events found in the given dialogs to the environment's queue sync manager
 * and can drop those subscriptions again; both calls lock on this instance.
 */
package com.vk.im.engine.internal.sync.dialogs

import androidx.annotation.AnyThread
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.internal.sync.queue_events.QueueEventFinder
import com.vk.im.engine.internal.sync.queue_events.QueueEventHandler
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.metrics.eventtracking.VkTracker

@AnyThread
class DialogsSyncManager(private val environment: ImEnvironment) {
    companion object {
        /**
         * Kept in the companion, so every DialogsSyncManager instance subscribes and unsubscribes
         * under this one key.
         */
        private val queueKey = Any()
    }

    fun cancelQueued() {
        synchronized(this) {
            environment.queueSyncManager.unsubscribe(queueKey)
        }
    }

    /**
     * The handler ignores its first argument and hands only the event data to QueueEventHandler; a
     * failure is logged with the queue name instead of being rethrown.
     */
    fun syncDialogs(dialogs: Collection<Dialog>) {
        synchronized(this) {
            environment.queueSyncManager.subscribe(
                QueueEventFinder.INSTANCE.findInDialogs(dialogs),
                queueKey,
                handler = { _, data ->
                    QueueEventHandler.INSTANCE.handle(environment, data)
                },
                errorHandler = { queueEvent, throwable ->
                    VkTracker.logException(
                        ImEngineException(
                            "Unable to handle queue event for queue '${queueEvent.queueName}'",
                            throwable
                        )
                    )
                }
            )
        }
    }
}
