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
 * Loads the dialog, its profiles and typing members for the initial state.
 *
 * 1. The dialog is read from [Source.CACHE].
 * 2. If the cache lacks the dialog or its profiles (the person or community it is with), or they have
 *    expired, they are loaded again from [Source.ACTUAL].
 *
 * @param dialogId id of the dialog to load
 * @param changerTag tag passed on to the dialog requests
 */
class LoadInitCmd(private val dialogId: Int, private val changerTag: Any?) : BaseImEngineCmd<LoadInitCmd.Result>() {

    /**
     * The cache is always read first; the network-backed ACTUAL load runs only when the cached
     * dialogs report expiry.
     */
    override fun onExecute(env: ImEnvironment): Result {
        val cachedDialogsExt = loadCachedDialogs(env)
        // when(true) is an if/else: the first true branch wins.
        val dialogsExt = when (true) {
            // On a miss or expiry the cached result, profiles included, is discarded and replaced with the
            // ACTUAL one, so dialog and profiles always come from the same load.
            (cachedDialogsExt.dialogs.hasPending() || cachedDialogsExt.info.hasMissedOrExpired()) -> loadActualDialogs(env)
            else -> cachedDialogsExt
        }
        // Typing members load once, after the dialog, whichever source was used.
        val typing = loadComposing(env)
        // getEntity(dialogId) reads the requested dialog's entry from whichever load was kept.
        return Result(
                dialogsExt.dialogs.getEntity(dialogId),
                dialogsExt.info,
                typing
        )
    }

    private fun loadActualDialogs(env: ImEnvironment): DialogsExt {
        // Same arguments as LoadAllByActualCmd: ACTUAL source, flag true.
        val dialogsArgs = DialogsGetByIdArgs(dialogId, Source.ACTUAL, true, changerTag)
        return env.submitCommandDirect(this, DialogsGetByIdExtCmd(dialogsArgs))
    }

    private fun loadCachedDialogs(env: ImEnvironment): DialogsExt {
        // Same arguments as LoadAllByCacheCmd: CACHE source, flag false.
        val dialogsArgs = DialogsGetByIdArgs(dialogId, Source.CACHE, false, changerTag)
        return env.submitCommandDirect(this, DialogsGetByIdExtCmd(dialogsArgs))
    }

    private fun loadComposing(env: ImEnvironment): List<MsgComposing> {
        val composingGetByDialogIdCmd = ComposingGetByDialogIdCmd(dialogId)
        return env.submitCommandDirect(this, composingGetByDialogIdCmd)
    }

    /**
     * Equality and hashCode use only dialogId and changerTag, so two commands for the same dialog
     * and tag compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoadInitCmd

        if (dialogId != other.dialogId) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-based combine; a null tag adds 0, e.g. dialogId 5 with null tag gives 155.
        var result = dialogId
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LoadInitCmd(dialogId=$dialogId, changerTag=$changerTag)"
    }

    data class Result(
            val dialogs: EntityValue<Dialog>,
            val profiles: ProfilesInfo,
            val typing: List<MsgComposing>)
}
