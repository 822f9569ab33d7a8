/*
 * Checks how AdapterEntryList turns a MsgHistory into typed rows, and how AdapterEntryDiffCallback
 * reports the difference between two such lists. The helpers build MsgFromUser and NestedMsg
 * values whose times are offsets from noon, so it is always clear which messages share a day.
 * AdapterEntryList.create builds the rows, and addMessages grows a copy of them. The changes
 * helper runs DiffUtil over an old and a new list and records each adapter call as a short string.
 * The tests compare whole sequences of viewType, plus a few per-row values, so an extra or missing
 * row fails them.
 */
package com.vk.im.ui.components

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.ui.components.msg_list.tasks.AdapterEntryDiffCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_DATE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_DISAPPEARED
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_LOAD_MORE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_EMPTY
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_FWD_SENDER
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_FWD_TIME
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_REPLY
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_TEXT
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rows of the message list: how messages are grouped into rows, and how a new message changes them. */
class MsgListEntriesTest {

    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * The integer division rounds the fixed instant down to a whole multiple of day, then twelve
     * hours are added. This leaves room on both sides, so offsets of minutes stay on one day while
     * noon + day lands on the next.
     */
    private val noon = 1_700_000_000_000L / day * day + 12 * 3600 * 1000L

    /**
     * vkId is localId + 100, so the two ids of a message always differ: message 1 gets vkId 101.
     */
    private fun msg(localId: Int, time: Long, body: String, nested: List<NestedMsg> = emptyList()): Msg =
        MsgFromUser().apply {
            this.localId = localId
            this.vkId = localId + 100
            this.time = time
            this.body = body
            // toMutableList makes a new list for every message, so the default empty list is never
            // shared between messages.
            nestedList = nested.toMutableList()
        }

    private fun nested(type: NestedMsg.Type, body: String) = NestedMsg().apply {
        this.type = type
        this.body = body
    }

    @Test
    fun messagesAreGroupedIntoDaysAndParts() {
        // The body is set to "answer" after construction, through the cast, because msg returns
        // the Msg type.
        val quoted = msg(1, noon, "", listOf(
            nested(NestedMsg.Type.REPLY, "question"),
            nested(NestedMsg.Type.FWD, "forwarded text")
        )).also { (it as MsgFromUser).body = "answer" }
        val history = MsgHistory(
            listOf(quoted, msg(2, noon + 60_000, ""), msg(3, noon + day, "next day")),
            hasHistoryBefore = true
        )

        val entries = AdapterEntryList.create(history)

        // Trace: hasHistoryBefore gives LOAD_MORE, then DATE. Message 1 gives REPLY, its own TEXT,
        // then FWD_SENDER, the forwarded TEXT and FWD_TIME. Message 2 has no body and no nested
        // messages, so it gives PART_EMPTY. Message 3 falls on the next day, so it gives a second
        // DATE and a TEXT.
        assertEquals(
            listOf(TYPE_LOAD_MORE, TYPE_DATE, TYPE_PART_REPLY, TYPE_PART_TEXT, TYPE_PART_FWD_SENDER, TYPE_PART_TEXT,
                TYPE_PART_FWD_TIME, TYPE_PART_EMPTY, TYPE_DATE, TYPE_PART_TEXT),
            entries.map { it.viewType }
        )
        // The load-more row points BEFORE because the history has more messages before it.
        assertEquals(Direction.BEFORE, entries[0].valueDirection)
        // Rows 2 to 6 are REPLY 0, TEXT 0, FWD_SENDER 1, forwarded TEXT 1 and FWD_TIME 0. Only the
        // forwarded sender and its text are one level deep.
        assertEquals(listOf(0, 0, 1, 1, 0), entries.subList(2, 7).map { it.valueNestedLevel })
        // Row 5 takes its body from the nested message, not from the outer one.
        assertEquals("forwarded text", entries[5].valueBody)
        // Every part row points back to the outer message, the forwarded ones included. Row 7 is
        // message 2's PART_EMPTY.
        assertEquals(listOf(1, 1, 1, 1, 1, 2), entries.subList(2, 8).map { it.valueMsg!!.localId })
    }

    @Test
    fun expiredMessagesInARowMakeOneRow() {
        // The set holds 2 and 3, which are the localIds of the two middle messages; their vkIds
        // are 102 and 103.
        val history = MsgHistory(
            listOf(msg(1, noon, "a"), msg(2, noon + 1, "b"), msg(3, noon + 2, "c"), msg(4, noon + 3, "d")),
            expired = IntArraySet().apply { add(2); add(3) }
        )

        val entries = AdapterEntryList.create(history)

        // Messages 2 and 3 are consecutive and both expired, so they collapse into a single
        // DISAPPEARED row between the texts of 1 and 4.
        assertEquals(listOf(TYPE_DATE, TYPE_PART_TEXT, TYPE_DISAPPEARED, TYPE_PART_TEXT), entries.map { it.viewType })
        // That one row carries the ids of both messages it stands for.
        assertEquals(2, entries[2].msgIdsBunch.size())
    }

    /** What the message list's diff tells the adapter between two lists of rows. */
    private fun changes(old: AdapterEntryList, new: AdapterEntryList): List<String> {
        val out = mutableListOf<String>()
        // calculateDiff with a single argument also looks for moves. dispatchUpdatesTo replays the
        // updates in adapter order, so each position refers to the list as the earlier calls have
        // left it.
        DiffUtil.calculateDiff(AdapterEntryDiffCallback(old, new)).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { out += "insert $position $count" }
            override fun onRemoved(position: Int, count: Int) { out += "remove $position $count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { out += "move $fromPosition $toPosition" }
            override fun onChanged(position: Int, count: Int, payload: Any?) { out += "change $position $count" }
        })
        return out
    }

    @Test
    fun aSentMessageIsInsertedAfterTheLastOneOnly() {
        // The starting rows are DATE and TEXT, which is two rows.
        val old = AdapterEntryList.create(MsgHistory(listOf(msg(1, noon, "hello")), hasHistoryAfter = false))
        // The message is added to a copy, so old stays unchanged for the diff.
        val new = old.copy().also { it.addMessages(listOf(msg(2, noon + 1000, "sent now"))) }
        val nextDay = old.copy().also { it.addMessages(listOf(msg(3, noon + day, "tomorrow"))) }

        // The sent message falls on the same day, so no DATE row is added. Only its TEXT row is
        // inserted, at index 2 after the two existing rows.
        assertEquals(listOf("insert 2 1"), changes(old, new))
        assertEquals("sent now", new.last().valueBody)
        // A message on the next day brings its own DATE row before its text.
        assertEquals(listOf(TYPE_DATE, TYPE_PART_TEXT, TYPE_DATE, TYPE_PART_TEXT), nextDay.map { it.viewType })
    }

    /** Rows are told apart by their message: an edit changes its row in place, a deleted one leaves, not its neighbour. */
    @Test
    fun anEditedMessageChangesItsRowAndADeletedOneIsRemoved() {
        // Each message's time is noon + localId, so the rows are ordered by id within one day.
        fun rows(vararg bodies: Pair<Int, String>) =
            AdapterEntryList.create(MsgHistory(bodies.map { msg(it.first, noon + it.first, it.second) }))
        val old = rows(1 to "a", 2 to "b", 3 to "c")
        // The rows are DATE, a, b, c. The edited b sits at index 2 and is reported as changed in
        // place, not removed and inserted.
        assertEquals(listOf("change 2 1"), changes(old, rows(1 to "a", 2 to "b, edited", 3 to "c")))
        // Dropping b removes only its row at index 2; c's row is not reported as changed.
        assertEquals(listOf("remove 2 1"), changes(old, rows(1 to "a", 3 to "c")))
    }
}
