package com.vk.im.engine.models.x

/** The bar of a dialog changed. */
data class DialogBarUpdateLpEvent(val dialogId: Int) : LpEvent
