package com.vk.im.engine.models.x

/** A message was hidden or shown. */
data class MsgHiddenChangeLpEvent(val dialogId: Int, val msgVkId: Int, val hidden: Boolean) : LpEvent
