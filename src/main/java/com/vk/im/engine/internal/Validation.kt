package com.vk.im.engine.internal

/** Checks of ids that commands and merge tasks take from their callers. */
object Validation {

    /** Any id but 0 names a dialog: a user's, a group's (negative), a chat's or a mail dialog's. */
    @JvmStatic
    fun isValidDialogId(dialogId: Int): Boolean = dialogId != 0

    /** A message's id on the server is positive. */
    @JvmStatic
    fun isValidMsgVkId(vkId: Int): Boolean = vkId > 0
}
