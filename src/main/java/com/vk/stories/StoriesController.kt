/*
 * Gives all story screens one NotificationCenter, made once for the process, along with the enum
 * of sources stories open from and the upload class.
 */
package com.vk.stories

import com.vk.core.events.NotificationCenter

/**
 * The stories' shared state: the event bus on which screens tell each other about stories
 * (101: the stories list changed, 108: stories left it ...).
 */
object StoriesController {
    private val notificationCenter = NotificationCenter()

    @JvmStatic
    fun getNotificationCenter(): NotificationCenter = notificationCenter

    /** Where stories are opened from. */
    enum class SourceType { LIST, LIST_MIDDLE, FAVE, NARRATIVE_SNIPPET }

    /** A story being uploaded (event 102 tells that one is done). */
    class StoryUpload
}
