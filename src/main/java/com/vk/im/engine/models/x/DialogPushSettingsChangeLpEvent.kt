package com.vk.im.engine.models.x

/** The notification settings of a dialog changed. */
data class DialogPushSettingsChangeLpEvent(val dialogId: Int) : LpEvent
