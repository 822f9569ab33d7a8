/*
 * Prepares attaches for sending: a copy for the outgoing message to carry, and the
 * type-owner-id-key string by which the API takes an uploaded attach.
 */
package com.vk.im.engine.internal

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachVideo

/** Attaches on their way to the server: the copy that a message to send carries, and how the API names it. */
object AttachSendUtil {

    /** The copy of [attach] that a message being sent or edited carries (the caller's stays as it was). */
    fun prepareAttach(env: ImEnvironment, attach: Attach): Attach = attach.copy()

    /** The API's name of an uploaded attach ("photo1_2_key"); null for one the API does not take by name. */
    fun toApiString(attach: Attach): String? {
        // Voice messages are named as docs, and videos and voice messages carry no access key.
        val (type, id, key) = when (attach) {
            is AttachImage -> Triple("photo", attach.id, attach.accessKey)
            is AttachDoc -> Triple("doc", attach.id, attach.accessKey)
            is AttachAudioMsg -> Triple("doc", attach.id, "")
            is AttachVideo -> Triple("video", attach.id, "")
            is AttachAudio -> Triple("audio", attach.id, attach.accessKey)
            else -> return null
        }
        // An id of 0 gives null, whatever the type.
        if (id == 0) return null
        // For an image with ownerId -5, id 10 and key "abc" the result is "photo-5_10_abc". With
        // an empty key the last part is left off, giving "photo-5_10".
        return "$type${attach.ownerId}_$id" + if (key.isEmpty()) "" else "_$key"
    }
}
