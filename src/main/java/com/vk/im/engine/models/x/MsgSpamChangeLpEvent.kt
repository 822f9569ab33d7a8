package com.vk.im.engine.models.x

/** A message was marked spam or not. */
data class MsgSpamChangeLpEvent(val dialogId: Int, val msgVkId: Int, val spam: Boolean) : LpEvent
