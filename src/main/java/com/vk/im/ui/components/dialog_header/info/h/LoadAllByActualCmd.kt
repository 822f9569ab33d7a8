/*
 * Engine command that builds the dialog header's data by running two commands through
 * submitCommandDirect. It loads the dialog by id from Source.ACTUAL, then the typing members for
 * that dialog, and packs both into Result along with the profiles info. Two commands with the same
 * dialogId and changerTag are equal and hash the same.
 */
package com.vk.im.ui.components.dialog_header.info.h

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.i.g.ComposingGetByDialogIdCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.typing.MsgComposing

/**
 * Loads the dialog, its profiles and typing members, the dialog from [Source.ACTUAL].
 *
 * @param dialogId id of the dialog to load
 * @param changerTag tag passed on to the dialog request
 */
class LoadAllByActualCmd(private val dialogId: Int, private val changerTag: Any?) : BaseImEngineCmd<LoadAllByActualCmd.Result>() {

    override fun onExecute(env: ImEnvironment): Result {
        // The dialog is loaded first. If that call throws, the exception propagates and the typing
        // load never runs.
        val dialogsExt = loadDialogs(env)
        val typing = loadComposing(env)
        // getEntity(dialogId) reads the requested dialog's entry from the loaded dialogs.
        return Result(
                dialogsExt.dialogs.getEntity(dialogId),
                dialogsExt.info,
                typing
        )
    }

    private fun loadDialogs(env: ImEnvironment): DialogsExt {
        // Passes true where LoadAllByCacheCmd passes false; changerTag goes on to the request
        // unchanged.
        val dialogsArgs = DialogsGetByIdArgs(dialogId, Source.ACTUAL, true, changerTag)
        return env.submitCommandDirect(this, DialogsGetByIdExtCmd(dialogsArgs))
    }

    private fun loadComposing(env: ImEnvironment): List<MsgComposing> {
        val composingGetByDialogIdCmd = ComposingGetByDialogIdCmd(dialogId)
        return env.submitCommandDirect(this, composingGetByDialogIdCmd)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass check makes an instance of a subclass unequal even when its fields match.
        if (javaClass != other?.javaClass) return false

        other as LoadAllByActualCmd

        if (dialogId != other.dialogId) return false
        // Kotlin's != calls equals here, so tags that are equal but not the same object still
        // match.
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, dialogId 5 with a null tag gives 31 * 5 + 0 = 155. A non-null tag adds its
        // hashCode, and Int overflow wraps around.
        var result = dialogId
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LoadAllByActualCmd(dialogId=$dialogId, changerTag=$changerTag)"
    }

    /**
     * Holds the dialog entry read by id, the profiles info from the same dialog load, and the list
     * of typing members.
     */
    data class Result(
            val dialogs: EntityValue<Dialog>,
            val profiles: ProfilesInfo,
            val typing: List<MsgComposing>)
}
