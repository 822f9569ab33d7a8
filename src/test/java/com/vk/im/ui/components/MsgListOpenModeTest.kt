/*
 * Checks that MsgListOpenMode.encode and decode round-trip every mode to an equal value. This
 * includes MsgListOpenAtMsgMode with both id types and extreme or negative ids, and it checks that
 * 0 decodes to MsgListOpenAtUnreadMode.
 */
package com.vk.im.ui.components

import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.ui.components.msg_list.MsgListOpenAtLatestMode
import com.vk.im.ui.components.msg_list.MsgListOpenAtMsgMode
import com.vk.im.ui.components.msg_list.MsgListOpenAtUnreadMode
import com.vk.im.ui.components.msg_list.MsgListOpenMode
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a chat is opened travels as one number (in the fragment's arguments): each mode comes back whole. */
class MsgListOpenModeTest {

    @Test
    fun everyModeSurvivesEncoding() {
        // Int.MAX_VALUE and -7 make sure the id keeps its full range and its sign alongside the id
        // type inside the one number.
        val modes = listOf(
            MsgListOpenAtUnreadMode,
            MsgListOpenAtLatestMode,
            MsgListOpenAtMsgMode(MsgIdType.LOCAL_ID, 42),
            MsgListOpenAtMsgMode(MsgIdType.VK_ID, Int.MAX_VALUE),
            MsgListOpenAtMsgMode(MsgIdType.LOCAL_ID, -7)
        )
        for (mode in modes) assertEquals(mode, MsgListOpenMode.decode(mode.encode()))
        assertEquals(MsgListOpenAtUnreadMode, MsgListOpenMode.decode(0))
    }
}
