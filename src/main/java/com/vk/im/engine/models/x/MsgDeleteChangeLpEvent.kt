package com.vk.im.engine.models.x

/** A message was deleted or restored. */
data class MsgDeleteChangeLpEvent(val dialogId: Int, val msgVkId: Int, val deleted: Boolean) : LpEvent
