/*
 * Checks how LpEventParser turns long poll update arrays for current user 100 into typed events.
 * Message additions to one dialog are gathered into a single batch ahead of the other events. Flag
 * and dialog updates map to their own event types, and unknown kinds are dropped. Attachments
 * given in a message payload are parsed into attach objects.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachUnsupported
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

    /**
     * The read updates below are judged against user id 100, passed here.
     */
    private fun parse(updates: String) = LpEventParser.parseEvents(JSONArray(updates), 100, true, true)

    @Test
    fun additionsToOneDialogMergeIntoOneBatchThatComesFirst() {
        val events = parse(
            """[[6, 101, 7], [4, 8, 1, 101, 1600000000, "a &amp; b<br>c", {"title": ""}, {}, 5, 3, 0],
               [4, 9, 3, 101, 1600000001, "mine", {}, {}, 6, 4, 0]]"""
        )
        // The batch comes first, although the read update was first in the input.
        val batch = events[0] as MsgAddBatchLpEvent
        assertEquals(101, batch.dialogId)
        val incoming = batch.msgs!![8] as MsgFromUser
        // The entity is decoded, and the br tag becomes the platform line separator.
        assertEquals("a & b" + System.getProperty("line.separator") + "c", incoming.body)
        assertTrue(incoming.isIncoming)
        // The update's seconds are multiplied by 1000, so 1600000000 becomes 1600000000000 ms.
        assertEquals(1600000000000L, incoming.time)
        assertFalse(batch.msgs!![9].isIncoming) // flag 2: sent by us
        // The read of dialog 101 up to message 7, with a null third value.
        assertEquals(MsgReadIncomingChangeLpEvent(101, 7, null), events[1])
    }

    @Test
    fun flagsAndDialogUpdatesTakeTheFirstMatchingMeaning() {
        // Several bits set: only the first (important) counts; a read of our own peer is an outgoing read.
        val events = parse("[[2, 8, 136, 101], [6, 100, 5], [52, 5, 2000000001, 0], [52, 5, 2000000001, 44], [99, 1]]")
        // Five updates give four events: kind 99 yields none. A pinned update with message 0
        // detaches, and one with 44 attaches message 44.
        assertEquals(listOf(
            MsgImportantChangeLpEvent(101, 8, true),
            MsgReadOutgoingChangeLpEvent(100, 5),
            DialogPinnedMsgDetachLpEvent(2000000001),
            DialogPinnedMsgAttachLpEvent(2000000001, 44)
        ), events)
    }

    @Test
    fun attachmentsGivenInFullInThePayloadAreParsedAndUnknownKindsKeptAsUnsupported() {
        val attachments = """[{"type": "doc", "doc": {"id": 5, "owner_id": 100, "title": "a.txt", "ext": "txt", "size": 12}},
            {"type": "sticker", "sticker": {"sticker_id": 9, "product_id": 2}}, {"type": "poll_x", "poll_x": {}}]"""
        val update = JSONArray("""[[4, 8, 1, 101, 1600000000, "", {}, {"attachments_count": "3"}, 5, 3, 0]]""")
        // The attachments go into the payload object at index 7 as a JSON string value, next to
        // the count of 3.
        update.getJSONArray(0).getJSONObject(7).put("attachments", attachments)
        val msg = (LpEventParser.parseEvents(update, 100, true, true)[0] as MsgAddBatchLpEvent).msgs!![8] as MsgFromUser
        val doc = msg.attachList[0] as AttachDoc
        // The doc's id, owner, title and size come from the nested doc object, and the size
        // arrives as a Long.
        assertEquals(listOf(5, 100, "a.txt", 12L), listOf(doc.id, doc.ownerId, doc.title, doc.size))
        assertEquals(9, (msg.attachList[1] as AttachSticker).id)
        // The unknown poll_x kind is kept in place as AttachUnsupported, so the list still holds
        // three items in input order.
        assertTrue(msg.attachList[2] is AttachUnsupported)
    }
}
