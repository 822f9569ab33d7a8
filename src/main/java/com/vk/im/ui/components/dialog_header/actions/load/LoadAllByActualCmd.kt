/*
 * Engine command that asks the server (Source.ACTUAL) for one dialog by id and also reads the
 * delete-for-all flag, returning both in one Response. Each step is a nested command submitted
 * through submitCommandDirect with this command as the parent. Equality and hashing use only
 * dialogId, so two commands for the same dialog with different tags count as equal.
 */
package com.vk.im.ui.components.dialog_header.actions.load

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

class LoadAllByActualCmd(private val dialogId: Int, private val tag: Any?) :
    BaseImEngineCmd<LoadAllByActualCmd.Response>() {

    data class Response(
        val dialogs: EntityIntMap<Dialog>,
        val deleteForAllFlag: Boolean
    )

    /**
     * Arguments are evaluated left to right, so the dialog request runs before the flag lookup,
     * and a failure in the first skips the second.
     */
    override fun onExecute(environment: ImEnvironment): Response {
        return Response(
            loadDialogs(environment),
            getDeleteForAllFlag(environment)
        )
    }

    private fun loadDialogs(environment: ImEnvironment): EntityIntMap<Dialog> {
        // The tag is passed through to DialogsGetByIdArgs unchanged and may be null.
        return environment.submitCommandDirect(
            this,
            DialogsGetByIdCmd(
                DialogsGetByIdArgs(
                    dialogId,
                    Source.ACTUAL,
                    true,
                    tag
                )
            )
        )
    }

    private fun getDeleteForAllFlag(environment: ImEnvironment): Boolean {
        return environment.submitCommandDirect(
            this,
            DialogsDeleteForAllFlagGetCmd()
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadAllByActualCmd) return false

        if (dialogId != other.dialogId) return false

        return true
    }

    /**
     * Returns dialogId itself, which matches equals because equals compares only dialogId.
     */
    override fun hashCode(): Int {
        return dialogId
    }

    override fun toString(): String {
        return "LoadAllByActualCmd(dialogId=$dialogId)"
    }
}
