/*
 * Wraps a lookup of one dialog by id as an engine command that asks DialogsGetByIdCmd for the
 * ACTUAL source and returns the resulting id-keyed dialog map. onExecute submits the inner command
 * through env.submitCommandDirect, naming itself as the caller. Equality and hashing both use
 * dialogId and tag.
 */
package com.vk.im.ui.components.dialog_bar.commands

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

internal class LoadAllByActualCmd(dialogId: Int, tag: Any) : BaseImEngineCmd<EntityIntMap<Dialog>>() {

    private val tag: Any = tag

    private val dialogId: Int = dialogId

    override fun toString(): String {
        val sb = StringBuilder("LoadAllByActualCmd")
        sb.append('(').append("dialogId=").append(dialogId).append(')')
        return sb.toString()
    }

    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> {
        // The third argument is true here; the cache variant passes false.
        return env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.ACTUAL, true, tag)))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadAllByActualCmd) return false
        if (dialogId != other.dialogId) return false
        if (tag != other.tag) return false
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + dialogId
        // With dialogId 7 the result is 31 * (31 * 0 + 7) + tag.hashCode(), that is 217 plus the
        // tag hash; toString leaves tag out.
        result = 31 * result + tag.hashCode()
        return result
    }

}
