package com.vk.im.ui.components.chat_settings

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogGetProfilesExtCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.models.dialogs.DialogMembersListExt
import com.vk.im.engine.models.dialogs.DialogsExt

class LoadFullCmd constructor(
    private val dialogId: Int,
    private val isAllowExpiredInfo: Boolean,
    private val changerTag: Any
) : BaseImEngineCmd<LoadFullCmd.Result>() {

    private fun fetchDialogs(env: ImEnvironment, source: Source): DialogsExt {
        val args = DialogsGetByIdArgs(dialogId, source, true, changerTag)
        val cmd = DialogsGetByIdExtCmd(args)
        return env.submitCommandDirect(this, cmd)
    }

    private fun fetchProfiles(env: ImEnvironment, source: Source): DialogMembersListExt {
        val cmd = DialogGetProfilesExtCmd(dialogId, source, true, changerTag)
        return env.submitCommandDirect(this, cmd)
    }

    private fun loadDialogs(environment: ImEnvironment): DialogsExt {
        var res = fetchDialogs(environment, Source.CACHE)
        // && binds tighter than ||, so expired profiles alone trigger a server fetch only when
        // expired info is not allowed; missed or expired dialogs and missed profiles always do.
        if (res.dialogs.hasMissed() || res.dialogs.hasExpired() || res.info.hasMissed() || res.info.hasExpired() && !isAllowExpiredInfo) {
            res = fetchDialogs(environment, Source.ACTUAL)
        }
        return res
    }


    private fun resolveMembers(env: ImEnvironment, dialog: Dialog): DialogMembersListExt {
        // No members to fetch for a left or kicked chat
        if (dialog.chatSettings!!.isLeft || dialog.chatSettings!!.isKicked) {
            return DialogMembersListExt()
        }
        // Full members list is requested
        var res = fetchProfiles(env, Source.CACHE)
        // Same precedence as for dialogs: a missing list or missed info always refetches, expired
        // info only when expired info is not allowed.
        if (res.getList().isEmpty() || res.info.hasMissed() || res.info.hasExpired() && !isAllowExpiredInfo) {
            res = fetchProfiles(env, Source.ACTUAL)
        }
        return res
    }

    override fun onExecute(env: ImEnvironment): Result {
        // Try to load dialog+members from cache and load from the server if necessary
        val dialogs = loadDialogs(env)
        // A dialog absent even after the server fetch fails the whole command.
        val dialog = dialogs.dialogs.getValue(dialogId)
                ?: throw ImEngineException("Dialog with id=$dialogId is not found")
        val profilesInfo = dialogs.info
        val membersResult = resolveMembers(env, dialog)
        val loadedMembersList = membersResult.getList().value
        // A missing members list becomes an empty one, as for left or kicked chats.
        val membersList = loadedMembersList ?: DialogMembersList()
        // Merge ProfilesInfo from two sources
        val mergedProfilesInfo = profilesInfo.updateFrom(membersResult.info)
        // Sort members list
        membersList.sortByMember(dialog.chatSettings!!.owner)
        return Result(dialog, membersList, mergedProfilesInfo)
    }

    /**
     * Two commands are equal when dialog id, expiry policy and changer tag all match; hashCode
     * uses the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadFullCmd) return false
        if (dialogId != other.dialogId) return false
        if (isAllowExpiredInfo != other.isAllowExpiredInfo) return false
        if (changerTag != other.changerTag) return false
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        // Starting from 0, the first step leaves result equal to dialogId; e.g. id 5 gives 5
        // before the boolean hash is mixed in.
        result += dialogId
        result = 31 * result + isAllowExpiredInfo.hashCode()
        result = 31 * result + changerTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "LoadFullCmd(dialogId=$dialogId, isAllowExpiredInfo=$isAllowExpiredInfo, changerTag=$changerTag)"
    }

    data class Result(
        val dialog: Dialog,
        val membersList: DialogMembersList,
        val profilesInfo: ProfilesInfo
    )
}
