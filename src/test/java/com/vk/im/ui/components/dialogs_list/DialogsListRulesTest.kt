/*
 * Checks, without a running app, the formatters that build a dialog row's last-message text and
 * the merger that joins a loaded page to the shown dialog history. msg builds a message in dialog
 * 101 whose author is 100 when outgoing and 101 otherwise. The body checks read both names from
 * one ProfilesSimpleInfo.
 */
package com.vk.im.ui.components.dialogs_list

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.engine.models.messages.DraftMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.ImDialogsHistoryMerger
import com.vk.im.ui.components.dialogs_list.formatters.MsgBodiesFormatter
import com.vk.im.ui.formatters.MsgAttachFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules behind a dialog's line in the list: the last message's text and the paging of the list. */
@RunWith(RobolectricTestRunner::class)
class DialogsListRulesTest {

    private fun msg(body: String, outgoing: Boolean = false) = MsgFromUser().apply {
        this.body = body
        isIncoming = !outgoing
        dialogId = 101
        from = Member(MemberType.USER, if (outgoing) 100 else 101)
    }

    @Test
    fun lastMessageTextNamesAttachesDraftsAndOwnMessages() {
        val formatter = MsgAttachFormatter(RuntimeEnvironment.getApplication())
        // Two attaches of one kind give a count with a plural noun.
        assertEquals("2 photos", formatter.formatAttaches(listOf(AttachImage(), AttachImage())).toString())
        // Attaches of several kinds are counted together.
        assertTrue(formatter.formatAttaches(listOf(AttachImage(), AttachDoc())).startsWith("2 "))

        val info = ProfilesSimpleInfo().apply {
            addUser(User(id = 100, firstNameNom = "Ann"))
            addUser(User(id = 101, firstNameNom = "Bob"))
        }
        val dialog = Dialog(101)
        // An incoming message shows its body alone and an outgoing one gets "You: ". A draft set
        // on the dialog then takes over the line, even though the message is unchanged.
        assertEquals("Hello", MsgBodiesFormatter.formatBody(msg("Hello"), dialog, info).toString())
        assertEquals("You: Hello", MsgBodiesFormatter.formatBody(msg("Hello", outgoing = true), dialog, info).toString())
        dialog.draftMsg = DraftMsg(body = "unsent")
        assertEquals("Draft: unsent", MsgBodiesFormatter.formatBody(msg("Hello"), dialog, info).toString())
    }

    @Test
    fun aLoadedPageJoinsBelowTheListAndKeepsItsTop() {
        fun dialog(id: Int, weight: Long) = Dialog(id).apply { this.weight = Weight(weight) }
        // shown holds dialogs 3 and 2 (weights 30 and 20) and is flagged hasHistoryBefore; the
        // page holds dialog 1 (weight 10) and is flagged hasHistoryAfter.
        val shown = DialogsHistory().apply {
            list.addAll(listOf(dialog(3, 30), dialog(2, 20)))
            hasHistoryBefore = true
        }
        val page = DialogsHistory().apply {
            list.addAll(listOf(dialog(1, 10)))
            hasHistoryAfter = true
        }
        // Merging at weight 20 appends the page, giving 3, 2, 1 with neither flag set. shown keeps
        // its own two dialogs, so the result is a new history and the input is not changed.
        val merged = ImDialogsHistoryMerger.instance.merge(shown, page, Weight(20))
        assertEquals(listOf(3, 2, 1), merged.list.map { it.id })
        assertTrue(!merged.hasHistoryAfter && !merged.hasHistoryBefore)
        assertEquals(listOf(3, 2), shown.list.map { it.id })
    }
}
