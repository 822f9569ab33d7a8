package com.vk.im.engine.models.x

/** The counts of unread dialogs changed. */
data class UnreadDialogsCountChangeLpEvent(val unreadCount: Int, val unreadUnmutedCount: Int, val archiveUnreadCount: Int) : LpEvent
