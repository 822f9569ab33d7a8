/*
 * Gets a page through DialogsHistoryGetCmd, collects the members of its dialogs and the authors of
 * its latest messages, and attaches their profiles.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsHistoryExt
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * A page of the dialog list (as [DialogsHistoryGetCmd]) with the stored users and groups it shows; those not
 * stored yet are kept as missed, so that the list loads them or takes them when they come.
 */
class DialogsHistoryExtGetCmd(private val args: DialogsHistoryGetArgs) : BaseImEngineCmd<DialogsHistoryExt>() {

    override fun onExecute(env: ImEnvironment): DialogsHistoryExt {
        val history = env.submitCommandDirect(this, DialogsHistoryGetCmd(args))
        val ids = ProfilesIds()
        history.list.forEach { d ->
            ImDialogsUtils.getMemberTypeByDialogId(d.id)?.let { ids.addMember(Member(it, ImDialogsUtils.dialogIdToMemberId(d.id))) }
        }
        // latestMsg holds a message only for dialogs whose latest message was stored, so some
        // dialogs add no author.
        for (i in 0 until history.latestMsg.size()) ids.addMember(history.latestMsg.valueAt(i).from)
        // Profiles are always read with CACHE, whatever args.source is, so this command never
        // loads profiles from the network, and profiles not stored come back missed.
        return DialogsHistoryExt(history, env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs(ids, Source.CACHE))))
    }
}
