/*
 * Receives NotificationCenter events. T is cast unchecked at delivery, so it must match the data
 * fired for the id.
 */
package com.vk.core.events

interface NotificationListener<T> {
    fun onNotification(eventId: Int, arg: Int, data: T?)
}
