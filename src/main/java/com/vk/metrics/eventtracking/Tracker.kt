/*
 * The sink for events and exceptions; VkTracker.tracker implements it.
 */
package com.vk.metrics.eventtracking

/**
 * Takes analytics events and exceptions.
 */
interface Tracker {
    fun track(event: Event)

    fun logException(throwable: Throwable)
}
