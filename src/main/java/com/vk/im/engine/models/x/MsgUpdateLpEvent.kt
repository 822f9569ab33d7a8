/*
 * Holds an updated message by id, with an optional message and reply id.
 */
package com.vk.im.engine.models.x

import com.vk.im.engine.models.messages.Msg

data class MsgUpdateLpEvent(
    val msgVkId: Int,
    val msg: Msg?,
    val replyCnvMsgId: Int?
) : LpEvent
