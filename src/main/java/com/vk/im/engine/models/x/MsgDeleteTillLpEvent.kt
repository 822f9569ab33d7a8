package com.vk.im.engine.models.x

/** The messages of a dialog up to a message were deleted. */
data class MsgDeleteTillLpEvent(val dialogId: Int, val msgVkId: Int) : LpEvent
