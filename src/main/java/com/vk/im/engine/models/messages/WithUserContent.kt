/*
 * Gives every holder of user content the same queries, built only on its properties: checks for a
 * body, attachments and nested messages, lookups by attachment type or local id, walks over both
 * lists, and in-place replacement of attachments. Methods with a deep flag recurse through
 * NestedMsg, which holds the same content, so they reach messages nested at any depth.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotKeyboard

/**
 * What a user writes: a title, a body, attachments, nested (forwarded or replied) messages, a bot
 * keyboard and a carousel. Messages, nested, pinned and draft messages hold it.
 */
interface WithUserContent : WithFrom {
    val title: String
    val body: String
    val attachList: List<Attach>
    val nestedList: List<NestedMsg>
    val keyboard: BotKeyboard?
    val carouselItems: List<CarouselItem>?

    fun hasBody(): Boolean = body.isNotBlank()

    fun hasAttaches(): Boolean = attachList.isNotEmpty()

    fun hasNestedMsgs(): Boolean = nestedList.isNotEmpty()

    fun getAttaches(): List<Attach> = attachList

    /**
     * Only the top level is checked, not messages nested inside the nested ones.
     */
    fun hasFwd(): Boolean = nestedList.any { it.type == NestedMsg.Type.FWD }

    fun hasReply(): Boolean = nestedList.any { it.type == NestedMsg.Type.REPLY }

    fun nestedCount(type: NestedMsg.Type): Int = nestedList.count { it.type == type }

    /**
     * Subclasses of type match too, since isInstance is used; only the top-level attachments are
     * checked.
     */
    fun <T : Attach> hasAttachOfType(type: Class<T>): Boolean = attachList.any { type.isInstance(it) }

    /** True when an attachment of this message (or, with [deep], of its nested messages) is of [type]. */
    fun <T : Attach> hasAttach(type: Class<T>, deep: Boolean = false): Boolean =
        hasAttachOfType(type) || deep && nestedList.any { it.hasAttach(type, true) }

    fun <T : Attach> getAttachesOfType(type: Class<T>): List<T> = attachList.filterIsInstance(type)

    /** Calls [action] for each attachment, with [deep] also for those of the nested messages. */
    fun forEachAttach(deep: Boolean, action: (Attach) -> Unit) {
        attachList.forEach(action)
        // The message's own attachments come first, then each nested message's, depth first.
        if (deep) nestedList.forEach { it.forEachAttach(true, action) }
    }

    /** Calls [action] for each nested message, with [deep] also for the messages nested in them. */
    fun forEachNested(deep: Boolean, action: (NestedMsg) -> Unit) {
        nestedList.forEach {
            action(it)
            // A nested message reaches action before the ones inside it, so the walk is pre-order.
            if (deep) it.forEachNested(true, action)
        }
    }

    /** The attachment with [localId], looked up with [deep] in the nested messages too. */
    fun findAttach(localId: Int, deep: Boolean = true): Attach? {
        // A top-level match wins over one in a nested message, and the non-local return ends the
        // search at the first hit.
        attachList.firstOrNull { it.localId == localId }?.let { return it }
        if (deep) nestedList.forEach { nested -> nested.findAttach(localId, true)?.let { return it } }
        return null
    }

    /** Puts [attach] in place of the attachment with the same local id; with [deep] in nested messages too. */
    fun replaceAttach(attach: Attach, deep: Boolean) {
        replaceAttaches(deep, { it.localId == attach.localId }, { attach })
    }

    /** Replaces each attachment that [condition] matches by what [replacement] makes of it. */
    fun replaceAttaches(deep: Boolean, condition: (Attach) -> Boolean, replacement: (Attach) -> Attach) {
        val list = attachList
        // Attachments are replaced in place only when attachList is a MutableList at runtime;
        // otherwise nothing is replaced at this level and no error is raised, but nested messages
        // are still visited.
        if (list is MutableList<Attach>) {
            for (i in list.indices) {
                if (condition(list[i])) list[i] = replacement(list[i])
            }
        }
        if (deep) nestedList.forEach { it.replaceAttaches(true, condition, replacement) }
    }
}
