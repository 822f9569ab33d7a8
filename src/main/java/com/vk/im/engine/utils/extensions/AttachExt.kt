package com.vk.im.engine.utils.extensions

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDeleted

/** Questions about a message's list of attachments. */
object AttachExt {

    /** How many of [attaches] are of [type] (or a subtype). */
    @JvmStatic
    fun countOfType(attaches: List<Attach>, type: Class<out Attach>): Int = attaches.count { type.isInstance(it) }

    /** Whether the list holds attachments and all of them were deleted. */
    @JvmStatic
    fun isAllDeleted(attaches: List<Attach>): Boolean = attaches.isNotEmpty() && attaches.all { it is AttachDeleted }

    /** Whether every attachment of the list is of one class. */
    @JvmStatic
    fun isSameType(attaches: List<Attach>): Boolean = attaches.all { it.javaClass == attaches[0].javaClass }
}
