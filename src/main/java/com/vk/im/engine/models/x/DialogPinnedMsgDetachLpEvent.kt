package com.vk.im.engine.models.x

/** The pinned message of a dialog was unpinned. */
data class DialogPinnedMsgDetachLpEvent(val dialogId: Int) : LpEvent
