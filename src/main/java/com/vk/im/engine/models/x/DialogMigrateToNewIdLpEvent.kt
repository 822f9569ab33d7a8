package com.vk.im.engine.models.x

/** A dialog moved to a new id. */
data class DialogMigrateToNewIdLpEvent(val newDialogId: Int, val oldDialogId: Int) : LpEvent
