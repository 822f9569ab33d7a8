package com.vk.im.engine.models.x

/** A message changed on the server and is to be loaded again. */
data class MsgInvalidateLpEvent(val msgVkId: Int) : LpEvent
