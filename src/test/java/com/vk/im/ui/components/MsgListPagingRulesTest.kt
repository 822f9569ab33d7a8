/*
 * Checks how an older page joins existing rows through prependMessages, and how
 * ImMsgHistoryMerger.merge joins two histories. In the helper, vkId and weight both equal localId
 * and the body is "m" plus the id, so ordering by weight matches ordering by id.
 */
package com.vk.im.ui.components

import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.utils.ImMsgHistoryMerger
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_DATE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_DISAPPEARED
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_LOAD_MORE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_TEXT
import org.junit.Assert.assertEquals
import org.junit.Test

/** A page up: how its messages join the rows and the history shown. */
class MsgListPagingRulesTest {

    private val day = 24 * 3600 * 1000L
    private val noon = 1_700_000_000_000L / day * day + 12 * 3600 * 1000L

    private fun msg(localId: Int, time: Long) = MsgFromUser().apply {
        this.localId = localId
        vkId = localId
        this.time = time
        body = "m$localId"
        // The weight decides order where times are equal, as in the merge test, where every
        // message is at noon.
        weight = Weight(localId.toLong())
    }

    @Test
    fun anOlderPageGoesBeforeWithoutRepeatsAndKeepsLoadMoreWhileThereIsMore() {
        // Messages 3 and 4 share one day, and hasHistoryBefore puts a LOAD_MORE row first.
        val rows = AdapterEntryList.create(MsgHistory(listOf(msg(3, noon), msg(4, noon + 60_000)), hasHistoryBefore = true))
        // The page repeats the first shown message (it starts at its weight); its day goes on into the shown one.
        rows.prependMessages(listOf<Msg>(msg(1, noon - day), msg(2, noon - 60_000), msg(3, noon)), hasHistoryBefore = false, readTill = 0)
        // Trace: message 1 is a day earlier and gets its own DATE and TEXT. Messages 2, 3 and 4
        // share noon's day, so they get one DATE and three TEXT rows. The repeated 3 adds no row,
        // and the LOAD_MORE row is gone because hasHistoryBefore is now false.
        assertEquals(listOf(TYPE_DATE, TYPE_PART_TEXT, TYPE_DATE, TYPE_PART_TEXT, TYPE_PART_TEXT, TYPE_PART_TEXT), rows.map { it.viewType })
        assertEquals(listOf(1, 2, 3, 4), rows.mapNotNull { it.valueMsg?.localId })

        // An empty page still applies its flag: hasHistoryBefore true puts the LOAD_MORE row back
        // at the top.
        rows.prependMessages(emptyList(), hasHistoryBefore = true, readTill = 0)
        assertEquals(TYPE_LOAD_MORE, rows.first().viewType)
    }

    @Test
    fun expiredMessagesOfAnOlderPageMakeOneRow() {
        val rows = AdapterEntryList.create(MsgHistory(listOf(msg(4, noon)), hasHistoryBefore = true))
        // Here expiry is marked with isExpired on the messages themselves, not with the history's
        // expired set.
        val expired = listOf(msg(2, noon - 2000), msg(3, noon - 1000)).onEach { it.isExpired = true }
        rows.prependMessages(listOf<Msg>(msg(1, noon - 3000)) + expired, hasHistoryBefore = false, readTill = 0)
        // Messages 2 and 3 form one DISAPPEARED row that sits between message 1 and the already
        // shown message 4.
        assertEquals(listOf(TYPE_DATE, TYPE_PART_TEXT, TYPE_DISAPPEARED, TYPE_PART_TEXT), rows.map { it.viewType })
        assertEquals(2, rows[2].msgIdsBunch.size())
    }

    @Test
    fun eachEndOfAMergedHistoryTakesTheFlagsOfTheHistoryThatReachesFurther() {
        val shown = MsgHistory(listOf(msg(3, noon), msg(4, noon)), expired = com.vk.im.engine.utils.collection.IntArraySet(listOf(3)),
            hasHistoryBefore = true, hasHistoryAfter = false)
        val older = MsgHistory(listOf(msg(1, noon), msg(3, noon)), hasHistoryBefore = false, hasHistoryAfter = true)
        val merged = ImMsgHistoryMerger.merge(shown, older)
        assertEquals(listOf(1, 3, 4), merged.list.map { it.localId })
        // older starts at weight 1, below shown's 3, so the start takes older's false.
        assertEquals(false, merged.hasHistoryBefore)
        // shown ends at weight 4, past older's 3, so the end takes shown's false.
        assertEquals(false, merged.hasHistoryAfter)
        // The page brought message 3 anew: it is no longer expired.
        assertEquals(false, merged.hasExpired())
    }
}
