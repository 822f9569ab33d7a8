/*
 * Holds three values that are read only through the id(), ownerId() and accessKey() methods.
 */
package com.vk.im.engine.models.attaches.h

/** A story as stories.save gives it back. */
class StoryUploadModels(private val id: Int, private val ownerId: Int, private val accessKey: String) {
    fun id() = id

    fun ownerId() = ownerId

    fun accessKey() = accessKey
}
