package com.vk.im.engine.models.x

/** A dialog changed on the server and is to be loaded again. */
data class DialogFullUpdateLpEvent(val dialogId: Int) : LpEvent
