/*
 * Reads one stored flag through the dialogs' common storage and maps an unset value to false.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd

/**
 * Whether "delete for everyone" was chosen the last time messages were deleted (stored on the
 * device); false until it was ever set.
 */
class DialogsDeleteForAllFlagGetCmd : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean =
        env.storageManager.dialogsStorage.commonStorageManager.getDeleteForAllFlag() ?: false

    /**
     * The command has no state, so all instances are equal and share the hash 0.
     */
    override fun equals(other: Any?): Boolean = other is DialogsDeleteForAllFlagGetCmd

    override fun hashCode(): Int = 0
}
