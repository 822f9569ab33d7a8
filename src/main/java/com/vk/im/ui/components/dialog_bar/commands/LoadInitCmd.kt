/*
 * Loads a dialog in two steps: onExecute first reads it from Source.CACHE and then, only if the
 * returned map reports the id as known, replaces that result with an ACTUAL lookup. Both steps go
 * through env.submitCommandDirect with this command as the caller and use the same dialogId and
 * tag. Equality and hashing follow the other dialog-bar commands.
 */
package com.vk.im.ui.components.dialog_bar.commands

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

internal class LoadInitCmd(dialogId: Int, tag: Any) : BaseImEngineCmd<EntityIntMap<Dialog>>() {

    private val dialogId: Int = dialogId

    private val tag: Any = tag

    override fun toString(): String {
        val sb = StringBuilder("LoadInitCmd")
        sb.append('(').append("dialogId=").append(dialogId).append(')')
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadInitCmd) return false
        if (dialogId != other.dialogId) return false
        if (tag != other.tag) return false
        return true
    }

    private fun loadActual(env: ImEnvironment): EntityIntMap<Dialog> {
        return env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.ACTUAL, true, tag)))
    }

    private fun loadCached(env: ImEnvironment): EntityIntMap<Dialog> {
        return env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.CACHE, false, tag)))
    }

    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> {
        // When the id is not known, the cached map is returned as it is and no ACTUAL request is
        // made.
        var map = loadCached(env)
        if (map.isKnown(dialogId)) {
            // The cached map is dropped entirely, and only the ACTUAL map is returned.
            map = loadActual(env)
        }
        return map
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + dialogId
        result = 31 * result + tag.hashCode()
        return result
    }

}
