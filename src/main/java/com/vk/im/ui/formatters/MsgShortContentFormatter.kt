/*
 * Chooses one representation by priority: a non-blank body with mention spans applied, else the
 * attachment summary, else the nested-messages text. A message that carries no user content gives
 * an empty string. Pinned messages take the same path as user content.
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter

/**
 * A message in one short line, as lists show it: its text; with no text, what it carries
 * (attachments, else forwarded or replied messages).
 */
class MsgShortContentFormatter(context: Context) {

    private val attachFormatter = MsgAttachFormatter(context)
    private val nestedFormatter = MsgNestedFormatter(context)

    fun formatUserContentShort(content: WithUserContent): CharSequence = when {
        // A body of only whitespace counts as absent, so an attachment-only message with a stray
        // space still shows its attachments.
        content.body.isNotBlank() -> MentionsFormatter.applyMentionSpans(content.body)
        content.attachList.isNotEmpty() -> attachFormatter.formatAttaches(content.attachList)
        else -> nestedFormatter.contentText(content)
    }

    /** [nameColor] colours the names that a line about the chat itself may hold. */
    fun formatMsgShort(msg: Msg, info: ProfilesSimpleInfo, nameColor: Int): CharSequence =
        if (msg is WithUserContent) formatUserContentShort(msg) else ""

    fun format(pinnedMsg: PinnedMsg): CharSequence = formatUserContentShort(pinnedMsg)
}
