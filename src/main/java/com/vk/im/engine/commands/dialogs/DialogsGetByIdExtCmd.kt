/*
 * Gets the dialogs through DialogsGetByIdCmd, gathers the profile ids they show, and loads those
 * through ProfilesGetCmd with the same source, network wait and changer tag, bundling both into
 * DialogsExt.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Dialogs by id (as [DialogsGetByIdCmd]) with the profiles they show: the user or group each
 * dialog is with and the author of its pinned message, from the same source.
 */
class DialogsGetByIdExtCmd(private val args: DialogsGetByIdArgs) : BaseImEngineCmd<DialogsExt>() {

    override fun onExecute(env: ImEnvironment): DialogsExt {
        val dialogs = env.submitCommandDirect(this, DialogsGetByIdCmd(args))
        val ids = ProfilesIds()
        // Only dialogs present in the result are scanned, so missed ids add no profiles, and
        // dialog ids that getMemberTypeByDialogId maps to null add no member.
        dialogs.cached.values().forEach { dialog ->
            ImDialogsUtils.getMemberTypeByDialogId(dialog.id)?.let { ids.addMember(Member(it, ImDialogsUtils.dialogIdToMemberId(dialog.id))) }
            dialog.pinnedMsg?.let { ids.addMember(it.from) }
        }
        // With nothing to look up, no profile command runs and an empty ProfilesInfo is returned.
        val info = if (ids.isEmpty()) ProfilesInfo() else env.submitCommandDirect(this, ProfilesGetCmd(
            ProfilesInfoGetArgs.Builder().setIds(ids).setSource(args.source).setAwaitNetwork(args.awaitNetwork)
                .setChangerTag(args.changerTag).build()))
        return DialogsExt(dialogs, info)
    }

    override fun toString() = "DialogsGetByIdExtCmd(args=$args)"
}
