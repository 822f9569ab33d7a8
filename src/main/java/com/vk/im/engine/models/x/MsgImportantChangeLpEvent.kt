package com.vk.im.engine.models.x

/** A message was marked important or not. */
data class MsgImportantChangeLpEvent(val dialogId: Int, val msgVkId: Int, val important: Boolean) : LpEvent
