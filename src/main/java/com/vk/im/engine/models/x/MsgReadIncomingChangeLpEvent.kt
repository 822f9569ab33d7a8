package com.vk.im.engine.models.x

/** Incoming messages of a dialog were read up to a message. */
data class MsgReadIncomingChangeLpEvent(val dialogId: Int, val msgVkId: Int, val mentionsCount: Int?) : LpEvent
