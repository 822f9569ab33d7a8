/*
 * Holds an ordered slice of one dialog's messages, the set of expired ids, and flags telling
 * whether more history lies before or after the slice, on the server and in the cache. The list,
 * the set and the flags live in the History base class. This class adds constructors, lookups by
 * vkId and localId, and ways to grow the slice at either end or replace its content. addBefore
 * prepends and addAfter appends, so callers must pass messages already in list order.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.History
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet

/** A loaded slice of a dialog's messages, in the order of the list. */
class MsgHistory : History<Msg, MsgHistory> {

    constructor() : super(10)

    /**
     * Sizes the base from msgs.size, then sets the list, the expired set and all four flags from
     * the arguments.
     */
    constructor(
        msgs: List<Msg>,
        expired: IntSet = IntArraySet(),
        hasHistoryBeforeCached: Boolean = false,
        hasHistoryBefore: Boolean = false,
        hasHistoryAfterCached: Boolean = false,
        hasHistoryAfter: Boolean = false
    ) : super(msgs.size) {
        list.addAll(msgs)
        this.expired = expired
        this.hasHistoryBefore = hasHistoryBefore
        this.hasHistoryBeforeCached = hasHistoryBeforeCached
        this.hasHistoryAfter = hasHistoryAfter
        this.hasHistoryAfterCached = hasHistoryAfterCached
    }

    /**
     * The new list holds the same Msg objects as source, which are not copied, while the expired
     * set is copied.
     */
    constructor(source: MsgHistory) : super(source) {
        list.addAll(source.list)
        expired = source.expired.copy()
    }

    fun copy(): MsgHistory = MsgHistory(this)

    /**
     * Linear scan; with vkId 0 it matches any message that the server has not assigned an id yet.
     */
    fun containsMsg(vkId: Int): Boolean = list.any { it.vkId == vkId }

    fun hasLocalId(localId: Int): Boolean = indexOfLocalId(localId) >= 0

    /**
     * Returns -1 when no message has that localId, which hasLocalId checks.
     */
    fun indexOfLocalId(localId: Int): Int = list.indexOfFirst { it.localId == localId }

    /** Nothing more stands before or after it, on the server or in the cache. */
    fun isComplete(): Boolean = !hasHistoryBefore && !hasHistoryAfter

    /**
     * Throws NoSuchElementException on an empty slice, as last does; lastOrNull gives null
     * instead.
     */
    fun first(): Msg = list.first()

    fun last(): Msg = list.last()

    fun lastOrNull(): Msg? = list.lastOrNull()

    fun addBefore(msgs: List<Msg>) {
        // Inserts the given messages at the front in their given order; with [a, b] and msgs [x,
        // y] the list becomes [x, y, a, b].
        list.addAll(0, msgs)
    }

    fun addAfter(msgs: List<Msg>) {
        list.addAll(msgs)
    }

    /** Takes [other]'s messages and flags in place of its own. */
    fun replaceWith(other: MsgHistory) {
        // Clears first so that nothing from the old slice stays; the messages are then shared with
        // other, while the expired set is copied.
        clear()
        list.addAll(other.list)
        expired = other.expired.copy()
        hasHistoryBefore = other.hasHistoryBefore
        hasHistoryBeforeCached = other.hasHistoryBeforeCached
        hasHistoryAfter = other.hasHistoryAfter
        hasHistoryAfterCached = other.hasHistoryAfterCached
    }

    override fun toString() =
        "MsgHistory(list=$list, expired=$expired, before=$hasHistoryBefore/$hasHistoryBeforeCached, after=$hasHistoryAfter/$hasHistoryAfterCached)"
}
