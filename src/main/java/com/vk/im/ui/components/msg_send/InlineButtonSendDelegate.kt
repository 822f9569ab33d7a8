/*
 * Reads an inline bot button and its message text, payload and attachments from navigation
 * arguments, then passes them to the given function.
 */
package com.vk.im.ui.components.msg_send

import android.os.Bundle
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.conversations.BotButton
import com.vk.navigation.NavigatorKeys

/**
 * Helper to check inline button presence in the bundle
 */
object InlineButtonSendDelegate {

    /**
     * Returns false without calling functions when args is null or holds no button. Otherwise,
     * missing text and payload become empty strings and missing attachments an empty list, and
     * functions runs once before true is returned.
     */
    fun handleInlineButton(args: Bundle?, functions: (msgBody: String, payload: String, attaches: List<Attach>, button: BotButton) -> Unit): Boolean {
        val button = args?.getParcelable<BotButton>(NavigatorKeys.INLINE_BUTTON)
                ?: return false
        val text = args.getString(NavigatorKeys.INLINE_BUTTON_MSG_TEXT, "")
        val payload = args.getString(NavigatorKeys.PAYLOAD, "")
        val attaches = args.getParcelableArrayList<Attach>(NavigatorKeys.ATTACHES) ?: ArrayList(0)

        functions(text, payload, attaches, button)
        return true
    }
}
