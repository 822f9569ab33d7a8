package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.x.DialogPinnedMsgAttachLpEvent
import com.vk.im.engine.models.x.DialogPinnedMsgDetachLpEvent
import com.vk.im.engine.models.x.MsgAddBatchLpEvent
import com.vk.im.engine.models.x.MsgImportantChangeLpEvent
import com.vk.im.engine.models.x.MsgReadIncomingChangeLpEvent
import com.vk.im.engine.models.x.MsgReadOutgoingChangeLpEvent
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LpEventParserTest {

    private fun parse(updates: String) = LpEventParser.parseEvents(JSONArray(updates), 100, true, true)

    @Test
    fun additionsToOneDialogMergeIntoOneBatchThatComesFirst() {
        val events = parse(
            """[[6, 101, 7], [4, 8, 1, 101, 1600000000, "a &amp; b<br>c", {"title": ""}, {}, 5, 3, 0],
               [4, 9, 3, 101, 1600000001, "mine", {}, {}, 6, 4, 0]]"""
        )
        val batch = events[0] as MsgAddBatchLpEvent
        assertEquals(101, batch.dialogId)
        val incoming = batch.msgs!![8] as MsgFromUser
        assertEquals("a & b" + System.getProperty("line.separator") + "c", incoming.body)
        assertTrue(incoming.isIncoming)
        assertEquals(1600000000000L, incoming.time)
        assertFalse(batch.msgs!![9].isIncoming) // flag 2: sent by us
        assertEquals(MsgReadIncomingChangeLpEvent(101, 7, null), events[1])
    }

    @Test
    fun flagsAndDialogUpdatesTakeTheFirstMatchingMeaning() {
        // Several bits set: only the first (important) counts; a read of our own peer is an outgoing read.
        val events = parse("[[2, 8, 136, 101], [6, 100, 5], [52, 5, 2000000001, 0], [52, 5, 2000000001, 44], [99, 1]]")
        assertEquals(listOf(
            MsgImportantChangeLpEvent(101, 8, true),
            MsgReadOutgoingChangeLpEvent(100, 5),
            DialogPinnedMsgDetachLpEvent(2000000001),
            DialogPinnedMsgAttachLpEvent(2000000001, 44)
        ), events)
    }
}
