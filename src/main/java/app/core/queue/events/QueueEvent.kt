/*
 * Describes one subscription to a server event queue: the name that identifies it and the parser
 * that each subclass supplies.
 */
package app.core.queue.events

import org.json.JSONObject

/**
 * One thing to follow on the server's event queue: the queue's name, and how its events' data is
 * read.
 */
abstract class QueueEvent<T>(val queueName: String) {

    abstract fun parse(json: JSONObject): T

    /**
     * Equal only for the same class naming the same queue, so a set of subscriptions holds one
     * entry per queue.
     */
    override fun equals(other: Any?) = other is QueueEvent<*> && other.javaClass == javaClass && other.queueName == queueName

    override fun hashCode() = queueName.hashCode()

    override fun toString() = "${javaClass.simpleName}($queueName)"
}
