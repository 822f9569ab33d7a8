/*
 * Subscribes the queue events found in the given messages to the environment's queue sync manager
 * and can remove those subscriptions; both operations lock on this instance.
 */
package com.vk.im.engine.internal.sync.msgs

import androidx.annotation.AnyThread
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.internal.sync.queue_events.QueueEventFinder
import com.vk.im.engine.internal.sync.queue_events.QueueEventHandler
import com.vk.im.engine.models.messages.Msg
import com.vk.metrics.eventtracking.VkTracker

@AnyThread
class MsgsSyncManager(private val environment: ImEnvironment) {
    companion object {
        /**
         * Being a companion value, this single key is shared by all MsgsSyncManager instances, so
         * cancelQueued on any one of them unsubscribes under it.
         */
        private val queueKey = Any()
    }

    fun cancelQueued() {
        synchronized(this) {
            environment.queueSyncManager.unsubscribe(queueKey)
        }
    }

    /**
     * Only the event data reaches QueueEventHandler, as the handler drops its first argument;
     * handling errors are wrapped with the queue name and logged, not propagated.
     */
    fun syncMsgs(msgs: Collection<Msg>) {
        synchronized(this) {
            environment.queueSyncManager.subscribe(
                QueueEventFinder.INSTANCE.findInMsgs(msgs),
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
