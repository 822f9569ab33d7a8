package com.vk.im.engine.models.x

/** A voice message was listened or not. */
data class MsgIsListenedChangeLpEvent(val dialogId: Int, val msgVkId: Int, val listened: Boolean) : LpEvent
