/*
 * Sends one tracker event per message action, named IM.MSG_ACTION, with the action and whether it
 * came from a message's menu as its parameters; JvmStatic lets Java callers call report on the
 * object directly.
 */
package com.vk.im.ui.reporters

import com.vk.im.ui.components.common.MsgAction
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

/** Reports the message actions the user takes (the header's actions over selected messages, a message's menu). */
object MsgActionReporter {

    @JvmStatic
    fun report(action: MsgAction, fromMsgMenu: Boolean) {
        val builder = Event.builder()
        builder.setName("IM.MSG_ACTION")
        builder.put("action", action)
        builder.put("from_msg_menu", fromMsgMenu)
        VkTracker.track(builder.build())
    }
}
