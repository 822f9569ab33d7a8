package com.vk.im.engine.models.x

/** The other side read our messages up to a message. */
data class MsgReadOutgoingChangeLpEvent(val dialogId: Int, val msgVkId: Int) : LpEvent
