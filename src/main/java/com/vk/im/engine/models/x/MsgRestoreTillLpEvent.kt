package com.vk.im.engine.models.x

/** The messages of a dialog up to a message were restored. */
data class MsgRestoreTillLpEvent(val dialogId: Int, val msgVkId: Int) : LpEvent
