package com.vk.im.engine.models.x

/** A user's online state is to be loaded again. */
data class UserOnlineInvalidateLpEvent(val userId: Int) : LpEvent
