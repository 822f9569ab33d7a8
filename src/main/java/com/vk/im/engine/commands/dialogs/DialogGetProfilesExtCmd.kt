/*
 * For a non-CACHE source, the members are fetched from the server. In one storage transaction they
 * are written, stamped with the current phase, and the returned profiles are merged. The members
 * are then always read back from storage and wrapped (null when empty), and their profiles are
 * resolved with the caller's source unless there are none.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationMembersApiCmd
import com.vk.im.engine.internal.merge.etc.ProfilesMergeTask
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.engine.models.dialogs.DialogMembersListExt

/**
 * A chat's members with their profiles. From the cache: the stored members (missing while none are
 * stored). From the server (messages.getConversationMembers): the members are stored and their
 * profiles merged first, as the long poll's chat update stores them.
 */
class DialogGetProfilesExtCmd(
    private val dialogId: Int,
    private val source: Source,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<DialogMembersListExt>() {

    override fun onExecute(env: ImEnvironment): DialogMembersListExt {
        val storage = env.storageManager.dialogsStorage.entryStorageManager
        if (source != Source.CACHE) {
            val chatInfo = env.apiManager.execute(MessagesGetConversationMembersApiCmd(dialogId, true))
            // The member list, its version and the merged profiles are written inside one
            // runInTransaction block; the CACHE path never touches the version.
            env.storageManager.runInTransaction {
                storage.setMembers(dialogId, chatInfo.list)
                storage.setMembersVersion(dialogId, env.storageManager.systemStorage.getPhase())
                // info may be absent from the answer; then only the members are stored, and
                // profiles come from ProfilesGetCmd below.
                chatInfo.info?.let { ProfilesMergeTask(it, env.currentTime).execute(env) }
            }
        }
        val stored = storage.getMembers(dialogId)
        // An empty stored list becomes a null value rather than an empty DialogMembersList,
        // marking it as not stored; a server answer with no members therefore also reads as
        // missing.
        val list = EntityValue(if (stored.isEmpty()) null else DialogMembersList(stored))
        val ids = ProfilesIds().addMembers(stored.map { it.member })
        // No members means no lookup and an empty ProfilesInfo; otherwise source is passed through
        // unchanged, not narrowed to CACHE or ACTUAL.
        val info = if (ids.isEmpty()) ProfilesInfo() else env.submitCommandDirect(this, ProfilesGetCmd(
            ProfilesInfoGetArgs.Builder().setIds(ids).setSource(source).setAwaitNetwork(awaitNetwork)
                .setChangerTag(changerTag).build()))
        return DialogMembersListExt(list, info)
    }

    override fun toString() = "DialogGetProfilesExtCmd(dialogId=$dialogId, source=$source)"
}
