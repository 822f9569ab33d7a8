/*
 * Routes events from any thread to listeners registered per event id, and always delivers them on
 * the main thread. addListener and removeListener guard the shared map with the map's own lock.
 * fire copies that id's listener list under the lock and calls the listeners outside it. The call
 * is direct when fire already runs on the main thread, and goes through a main-looper Handler
 * otherwise. The companion holds the one shared instance.
 */
package com.vk.core.events

import android.os.Handler
import android.os.Looper

/**
 * Delivers events (an id and an object) to the listeners registered for that id, on the main
 * thread.
 */
class NotificationCenter {

    private val listeners = LinkedHashMap<Int, MutableList<NotificationListener<*>>>()
    private val handler = Handler(Looper.getMainLooper())

    fun addListener(eventId: Int, listener: NotificationListener<*>) {
        synchronized(listeners) {
            val list = listeners.getOrPut(eventId) { ArrayList() }
            // A listener that is already registered for this id is not added again, so it is
            // called once per event.
            if (!list.contains(listener)) list.add(listener)
        }
    }

    fun removeListener(listener: NotificationListener<*>) {
        synchronized(listeners) { listeners.values.forEach { it.remove(listener) } }
    }

    @JvmOverloads
    fun fire(eventId: Int, data: Any? = null) = fire(eventId, 0, data)

    @Suppress("UNCHECKED_CAST")
    fun fire(eventId: Int, arg: Int, data: Any?) {
        val deliver = Runnable {
            // A posted delivery sees the listeners present when it runs, not when fire was called.
            // The copy lets a listener add or remove listeners during delivery without breaking
            // the iteration.
            val targets = synchronized(listeners) { listeners[eventId]?.toList() } ?: return@Runnable
            targets.forEach { (it as NotificationListener<Any?>).onNotification(eventId, arg, data) }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else handler.post(deliver)
    }

    companion object {
        private val instance = NotificationCenter()

        @JvmStatic
        fun getInstance(): NotificationCenter = instance
    }
}
