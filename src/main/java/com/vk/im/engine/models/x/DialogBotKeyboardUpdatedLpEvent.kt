package com.vk.im.engine.models.x

/** The bot keyboard of a dialog changed. */
data class DialogBotKeyboardUpdatedLpEvent(val dialogId: Int) : LpEvent
