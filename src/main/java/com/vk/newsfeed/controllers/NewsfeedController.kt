package com.vk.newsfeed.controllers

import com.vk.core.events.NotificationCenter

/**
 * The feed's shared state: the event bus on which feed screens and holders tell each other about
 * entries (100: an entry or a finished poll leaves the feed, 101: an entry is back ...).
 */
object NewsfeedController {

    private val eventBus = NotificationCenter()

    @JvmStatic
    fun eventBus(): NotificationCenter = eventBus
}
