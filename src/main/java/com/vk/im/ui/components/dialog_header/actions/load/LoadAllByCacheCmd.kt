/*
 * Engine command that reads one dialog from the local cache (Source.CACHE) and the delete-for-all
 * flag, and returns both in one Response. It makes no server request of its own: both lookups are
 * nested commands run through submitCommandDirect, the dialog first and then the flag. Two
 * commands for the same dialogId are equal.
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

class LoadAllByCacheCmd(private val dialogId: Int) :
    BaseImEngineCmd<LoadAllByCacheCmd.Response>() {

    data class Response(
        val dialogs: EntityIntMap<Dialog>,
        val deleteForAllFlag: Boolean
    )

    override fun onExecute(env: ImEnvironment): Response {
        return Response(
            loadDialogs(env),
            getDeleteForAllFlag(env)
        )
    }

    private fun loadDialogs(env: ImEnvironment): EntityIntMap<Dialog> {
        // Unlike LoadAllByActualCmd, this passes false and a null tag to DialogsGetByIdArgs.
        return env.submitCommandDirect(
            this,
            DialogsGetByIdCmd(
                DialogsGetByIdArgs(dialogId, Source.CACHE, false, null)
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
        if (other !is LoadAllByCacheCmd) return false

        if (dialogId != other.dialogId) return false

        return true
    }

    override fun hashCode(): Int {
        // For an Int this equals dialogId itself, so dialogId 42 hashes to 42.
        return dialogId.hashCode()
    }

    override fun toString(): String {
        return "LoadAllByCacheCmd(dialogId=$dialogId)"
    }

}
