package com.vk.im.engine.models.x

/** A message of a dialog was pinned. */
data class DialogPinnedMsgAttachLpEvent(val dialogId: Int, val msgId: Int) : LpEvent
