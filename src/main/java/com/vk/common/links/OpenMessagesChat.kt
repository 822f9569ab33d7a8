/*
 * Routes chat opening through a function that can be set, so code here can ask for a chat without
 * depending on the screen that shows it.
 */
package com.vk.common.links

import android.content.Context

/**
 * Opens the chat with [peerId] with [initialMessage] typed in. The messaging part sets [messagesChatOpener]
 * (the App, with its chat screen).
 */
var messagesChatOpener: ((context: Context, peerId: Int, forceChatOpen: Boolean, initialMessage: String?) -> Unit)? = null

fun openMessagesChat(context: Context, peerId: Int, forceChatOpen: Boolean = false, initialMessage: String? = null) {
    // Until the opener is set, the call does nothing.
    messagesChatOpener?.invoke(context, peerId, forceChatOpen, initialMessage)
}
