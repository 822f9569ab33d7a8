/*
 * Returns a chat invite outcome with an optional ChatInvitationException, null by default.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.exceptions.ChatInvitationException

class ChatInviteResult(flag: Boolean, val exception: ChatInvitationException? = null)
