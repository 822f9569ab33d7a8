/*
 * Performs the same lookup as the ACTUAL command but against Source.CACHE: onExecute submits one
 * DialogsGetByIdCmd for dialogId through env.submitCommandDirect and returns its id-keyed dialog
 * map unchanged. Two instances are equal only when both dialogId and tag match, in line with
 * hashCode.
 */
package com.vk.im.ui.components.dialog_bar.commands

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

internal class LoadAllByCacheCmd(dialogId: Int, tag: Any) : BaseImEngineCmd<EntityIntMap<Dialog>>() {

    private val tag: Any = tag

    private val dialogId: Int = dialogId

    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> {
        // Passes false as the third argument, unlike the ACTUAL command.
        return env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.CACHE, false, tag)))
    }

    override fun toString(): String {
        val sb = StringBuilder("LoadAllByCacheCmd")
        sb.append('(').append("dialogId=").append(dialogId).append(')')
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadAllByCacheCmd) return false
        if (dialogId != other.dialogId) return false
        // tag is compared with equals, so two different tag objects that are equal still make the
        // commands equal.
        if (tag != other.tag) return false
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + dialogId
        result = 31 * result + tag.hashCode()
        return result
    }

}
