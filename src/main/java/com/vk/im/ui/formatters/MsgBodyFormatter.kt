/*
 * Owns one MsgShortContentFormatter built from the context and forwards each message, its profiles
 * and the name colour to formatMsgShort.
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg

/**
 * A message's body as text, as the lists word it ([MsgShortContentFormatter]): its text, else what
 * it carries; [nameColor] colours the names a line about the chat itself may hold.
 */
class MsgBodyFormatter(context: Context) {
    private val shortFormatter = MsgShortContentFormatter(context)

    fun format(msg: Msg, profiles: ProfilesSimpleInfo, nameColor: Int): CharSequence =
        shortFormatter.formatMsgShort(msg, profiles, nameColor)
}
