package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.DialogsHistoryExt
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.ImDialogsUtils

/** A page of the dialog list (as [DialogsHistoryGetCmd]) with the stored users and groups it shows. */
class DialogsHistoryExtGetCmd(private val args: DialogsHistoryGetArgs) : BaseImEngineCmd<DialogsHistoryExt>() {

    override fun onExecute(env: ImEnvironment): DialogsHistoryExt {
        val history = env.submitCommandDirect(this, DialogsHistoryGetCmd(args))
        val members = ArrayList<Member>()
        history.list.forEach { d ->
            ImDialogsUtils.getMemberTypeByDialogId(d.id)?.let { members.add(Member(it, ImDialogsUtils.dialogIdToMemberId(d.id))) }
        }
        for (i in 0 until history.latestMsg.size()) members.add(history.latestMsg.valueAt(i).from)

        val storage = env.storageManager
        val profiles = ArrayList<Profile>()
        val users = storage.usersStorage.getByIds(members.filter { it.type == MemberType.USER }.map { it.id }.distinct())
        for (i in 0 until users.size()) profiles.add(User(users.valueAt(i)))
        val groups = storage.groupsStorage.getByIds(members.filter { it.type == MemberType.GROUP }.map { it.id }.distinct())
        for (i in 0 until groups.size()) profiles.add(groups.valueAt(i))
        return DialogsHistoryExt(history, ProfilesInfo(profiles))
    }
}
