/*
 * Tests a DisplayNameFormatter built with "..." as the text for anything it cannot name, against a
 * ProfilesSimpleInfo that knows only group 7, City News. A chat is named by its own title, and a
 * group dialog by the group matching its negative id. Members are looked up by type and id.
 */
package com.vk.im.ui.formatters

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.groups.Group
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Names of dialogs and members as the lists show them; what is not known yet shows the ellipsis. */
@RunWith(RobolectricTestRunner::class)
class DisplayNameFormatterTest {

    private val formatter = DisplayNameFormatter("...")
    private val info = ProfilesSimpleInfo().apply { addGroup(Group(id = 7, title = "City News")) }

    @Test
    fun chatsShowTheirTitleAndOneToOneDialogsTheirMember() {
        val chat = Dialog(2000000001).apply {
            type = PeerType.CHAT.typeAsInt
            chatSettings = ChatSettings(title = "Team")
        }
        assertEquals("Team", formatter.formatDialog(chat, info))
        // Dialog -7 of type GROUP resolves to group 7 in info, so its title is shown.
        assertEquals("City News", formatter.formatDialog(Dialog(-7).apply { type = PeerType.GROUP.typeAsInt }, info))
        // A chat without chat settings has no title to show, so the ellipsis comes back.
        assertEquals("...", formatter.formatDialog(Dialog(2000000002).apply { type = PeerType.CHAT.typeAsInt }, info))
    }

    @Test
    fun unknownMembersShowTheEllipsis() {
        assertEquals("City News", formatter.formatMember(Member(MemberType.GROUP, 7), info))
        // User 5 is not in info, and a null member gives the same ellipsis instead of failing.
        assertEquals("...", formatter.formatMember(Member(MemberType.USER, 5), info))
        assertEquals("...", formatter.formatMember(null, info))
        val out = StringBuilder("by ")
        // appendMember writes onto the end of the builder and keeps the text already in it.
        formatter.appendMember(Member(MemberType.GROUP, 7), info, out, true)
        assertEquals("by City News", out.toString())
    }
}
