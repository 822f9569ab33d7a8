/*
 * Keeps, under the object's lock, a map from dialog to typing members. Each entry expires six
 * seconds after that member's latest typing event. The two getters first drop expired entries and
 * post their end events, then read, so expiry happens only when a getter runs.
 */
package com.vk.im.engine.internal

import android.util.SparseArray
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnTypingBeginEvent
import com.vk.im.engine.events.OnTypingEndEvent
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.engine.utils.collection.IntSet
import java.util.concurrent.TimeUnit

/**
 * Who types in which dialog, from the long poll's typing events. A member types until the
 * long poll says he stopped (he sent a message) or [TTL_MS] pass without a new typing event.
 * Each start and end is posted as [OnTypingBeginEvent] / [OnTypingEndEvent].
 */
class ComposingManager(private val env: ImEnvironment) {

    /**
     * until is an absolute time on env.currentTime's clock; the entry is dropped once that time is
     * reached.
     */
    private class Entry(val composing: MsgComposing, val until: Long)

    /** Dialog id to the members typing there, by member. */
    private val byDialog = HashMap<Int, LinkedHashMap<Member, Entry>>()

    @Synchronized
    fun addComposing(userIds: SparseArray<IntSet>, type: ComposingType) {
        /**
         * The whole batch gets one expiry time: an event at 1000 ms gives until = 7000 ms.
         */
        val until = env.currentTime + TTL_MS
        forEach(userIds) { dialogId, member ->
            val entries = byDialog.getOrPut(dialogId) { LinkedHashMap() }
            val composing = MsgComposing(member, type)
            // A member who is already typing only gets the new entry, which replaces the type and
            // the expiry; no second begin event is posted.
            val isNew = entries.put(member, Entry(composing, until)) == null
            if (isNew) env.postEvent(this, OnTypingBeginEvent(this, dialogId, composing))
        }
    }

    @Synchronized
    fun removeComposing(userIds: SparseArray<IntSet>) {
        forEach(userIds) { dialogId, member ->
            val entry = byDialog[dialogId]?.remove(member)
            // Only members actually tracked get an end event; unknown ones are ignored.
            if (entry != null) env.postEvent(this, OnTypingEndEvent(this, dialogId, entry.composing))
        }
    }

    /** Who types in the dialog now. */
    @Synchronized
    fun getByDialogId(dialogId: Int): ArrayList<MsgComposing> {
        expire()
        return ArrayList(byDialog[dialogId]?.values?.map { it.composing } ?: emptyList())
    }

    /** Who types now, by dialog. */
    @Synchronized
    fun getAll(): Map<Int, List<MsgComposing>> {
        expire()
        // Dialogs left empty stay in the map, so they are filtered out here. Members keep the
        // order in which they were first added.
        return byDialog.filterValues { it.isNotEmpty() }.mapValues { e -> e.value.values.map { it.composing } }
    }

    private fun expire() {
        val now = env.currentTime
        byDialog.forEach { (dialogId, entries) ->
            val iterator = entries.values.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // The check is less-or-equal: with until = 7000, a read at exactly 7000 already
                // ends the entry.
                if (entry.until <= now) {
                    iterator.remove()
                    env.postEvent(this, OnTypingEndEvent(this, dialogId, entry.composing))
                }
            }
        }
    }

    private inline fun forEach(userIds: SparseArray<IntSet>, action: (Int, Member) -> Unit) {
        for (i in 0 until userIds.size()) {
            val dialogId = userIds.keyAt(i)
            // Every id in a dialog's set is read as a user id.
            userIds.valueAt(i).forEach { action(dialogId, Member.fromUserId(it)) }
        }
    }

    private companion object {
        val TTL_MS = TimeUnit.SECONDS.toMillis(6)
    }
}
