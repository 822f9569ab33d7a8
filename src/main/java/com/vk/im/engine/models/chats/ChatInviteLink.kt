/*
 * Pairs a dialog with its invite link string, both defaulting to empty values.
 */
package com.vk.im.engine.models.chats

import com.vk.im.engine.models.dialogs.Dialog

data class ChatInviteLink(
        val dialog: Dialog = Dialog(),
        val link: String = ""
)
