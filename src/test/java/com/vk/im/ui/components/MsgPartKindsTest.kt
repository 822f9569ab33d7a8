/*
 * Checks which part types AdapterEntryList.create chooses for attachments: a wall post's rows,
 * photo grids, a gift, and a forwarded post. The msg helper takes attachments as varargs and
 * nested messages as a named argument. kinds builds the rows for several messages and returns only
 * their view types.
 */
package com.vk.im.ui.components

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachGiftSimple
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_DATE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_BOX_PHOTOVIDEO
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_FWD_SENDER
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_FWD_TIME
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_GIFT_SIMPLE_LARGE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_LINK_SMALL
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_PHOTO
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_TEXT
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_TWO_ROW_SNIPPET
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_WALL_POST_BUTTON
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_WALL_POST_COLLAPSE
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_WALL_POST_HEADER
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_WALL_POST_OWNER
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList.Companion.TYPE_PART_WALL_POST_TEXT
import org.junit.Assert.assertEquals
import org.junit.Test

/** Which parts a message's attachments make in the list: a post's rows, grids, a gift alone, a forwarded post. */
class MsgPartKindsTest {

    /**
     * The same noon construction, with 86,400,000 ms to a day, keeps every test message on one
     * day.
     */
    private val noon = 1_700_000_000_000L / 86_400_000 * 86_400_000 + 12 * 3600 * 1000L

    private fun msg(localId: Int, body: String, vararg attaches: Attach, nested: List<NestedMsg> = emptyList()) = MsgFromUser().apply {
        this.localId = localId
        this.vkId = localId + 100
        // noon + localId ms keeps the messages on one day, in id order.
        this.time = noon + localId
        this.body = body
        attachList = attaches.toMutableList()
        nestedList = nested.toMutableList()
    }

    /**
     * The AttachImage has none of its fields set.
     */
    private fun photo() = AttachImage()

    private fun kinds(vararg msgs: MsgFromUser) = AdapterEntryList.create(MsgHistory(msgs.toList())).map { it.viewType }

    @Test
    fun aPostShowsItsRowsAndItsFirstAttachmentsAndCountsTheOthers() {
        val post = AttachWall().apply {
            title = "The bridge opens"
            attachList = listOf(AttachLink(), AttachLink(), AttachLink(), AttachLink(), AttachLink())
        }
        val entries = AdapterEntryList.create(MsgHistory(listOf(msg(1, "", post))))
        // Trace: the post gives HEADER, OWNER and TEXT rows. Only the first three of its five
        // links get LINK_SMALL rows, then a COLLAPSE row and a BUTTON row follow.
        assertEquals(listOf(TYPE_DATE, TYPE_PART_WALL_POST_HEADER, TYPE_PART_WALL_POST_OWNER, TYPE_PART_WALL_POST_TEXT,
            TYPE_PART_LINK_SMALL, TYPE_PART_LINK_SMALL, TYPE_PART_LINK_SMALL, TYPE_PART_WALL_POST_COLLAPSE,
            TYPE_PART_WALL_POST_BUTTON), entries.map { it.viewType })
        // The count row holds the two not shown.
        assertEquals(2, entries.first { it.viewType == TYPE_PART_WALL_POST_COLLAPSE }.valueAttachList!!.size)
    }

    @Test
    fun photosMakeAGridAGiftAloneIsLargeAForwardedPostIsOneRow() {
        val fwd = NestedMsg().apply {
            type = NestedMsg.Type.FWD
            attachList = mutableListOf(AttachWall())
        }
        // Trace, all on one day under a single DATE. Message 1 has one photo and no body, so it
        // gives a single PHOTO. Message 2 gives its TEXT and then a BOX_PHOTOVIDEO grid for two
        // photos. Message 3's gift gives GIFT_SIMPLE_LARGE, and its body adds no TEXT row. Message
        // 4's forwarded post sits between FWD_SENDER and FWD_TIME as one TWO_ROW_SNIPPET.
        assertEquals(listOf(TYPE_DATE, TYPE_PART_PHOTO, TYPE_PART_TEXT, TYPE_PART_BOX_PHOTOVIDEO, TYPE_PART_GIFT_SIMPLE_LARGE,
            TYPE_PART_FWD_SENDER, TYPE_PART_TWO_ROW_SNIPPET, TYPE_PART_FWD_TIME),
            kinds(msg(1, "", photo()), msg(2, "two", photo(), photo()), msg(3, "Happy birthday!", AttachGiftSimple()),
                msg(4, "", nested = listOf(fwd))))
    }
}
