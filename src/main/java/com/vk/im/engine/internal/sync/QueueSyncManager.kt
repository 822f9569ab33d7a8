/*
 * Keeps one subscription per key, each holding a set of queue events, a handler and an error
 * handler, and fans incoming queue JSON out to the subscriptions. subscribe, unsubscribe and
 * queueNames all touch the map under the object's lock. deliver copies the subscriptions under
 * that lock, then parses and calls the handlers outside it, so a handler can subscribe or
 * unsubscribe while an event is being delivered.
 */
package com.vk.im.engine.internal.sync

import app.core.queue.events.QueueEvent
import org.json.JSONObject

/**
 * The engine's subscriptions to the server's event queues (money requests in the shown dialogs and
 * messages), by subscriber key: a new subscription of a key takes the place of its old one. The
 * events of a queue are handed to its subscribers' handlers; a handler that fails hands the error
 * to the error handler.
 */
class QueueSyncManager {

    private class Subscription(
        val events: Set<QueueEvent<Any>>,
        val handler: (QueueEvent<*>, Any) -> Unit,
        val errorHandler: (QueueEvent<*>, Throwable) -> Unit
    )

    private val subscriptions = HashMap<Any, Subscription>()

    @Synchronized
    fun subscribe(
        events: Set<QueueEvent<Any>>,
        key: Any,
        handler: (QueueEvent<*>, Any) -> Unit,
        errorHandler: (QueueEvent<*>, Throwable) -> Unit
    ) {
        subscriptions[key] = Subscription(events, handler, errorHandler)
    }

    @Synchronized
    fun unsubscribe(key: Any) {
        subscriptions.remove(key)
    }

    /** The queues followed now. */
    @Synchronized
    fun queueNames(): Set<String> = subscriptions.values.flatMapTo(HashSet()) { s -> s.events.map { it.queueName } }

    /** An event of the queue [queueName] came from the server. */
    fun deliver(queueName: String, json: JSONObject) {
        // Because this is a snapshot, a subscription removed during delivery still receives the
        // current event, and one added during delivery does not.
        val targets = synchronized(this) { subscriptions.values.toList() }
        targets.forEach { s ->
            s.events.filter { it.queueName == queueName }.forEach { event ->
                try {
                    // A failure in event.parse and a failure in the handler both go to
                    // errorHandler, and delivery then moves on to the next event. An exception
                    // thrown by errorHandler itself propagates out of deliver and skips the events
                    // that remain.
                    s.handler(event, event.parse(json))
                } catch (e: Exception) {
                    s.errorHandler(event, e)
                }
            }
        }
    }
}
