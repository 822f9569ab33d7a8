/*
 * Holds an invite link's chat preview and membership flag; the preview is empty when it has no
 * title and no members.
 */
package com.vk.im.ui.components.chat_invite.accept

import com.vk.im.engine.models.chats.ChatPreview

data class Model(
    var link: String?,
    var chatPreview: ChatPreview,
    var isAlreadyInChat: Boolean
) {
    fun isEmptyPreview(): Boolean {
        return chatPreview.title.isEmpty() && chatPreview.membersList.isEmpty()
    }
}
