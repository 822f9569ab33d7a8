/*
 * Loops over userIds, calling messages.addChatUser for each. After each call returns, the user is
 * added to the stored members unless already there. One update event is posted after the loop.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Adds people to a chat (messages.addChatUser, one a call; the server refuses one who may not be
 * added); then the stored chat gains those it did not hold, invited by the user, and its update is
 * announced.
 */
class DialogMembersAddCmd(
    private val dialogId: Int,
    private val userIds: List<Int>,
    private val awaitNetwork: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val storage = env.storageManager.dialogsStorage.entryStorageManager
        // Calls run one after another; if one throws, earlier users stay added on the server and
        // in storage, later ones are not tried, and no event is posted.
        userIds.forEach { id ->
            env.apiManager.execute(MethodCall.Builder()
                .method("messages.addChatUser")
                .args("chat_id", ImDialogsUtils.dialogIdToPeerId(dialogId))
                .args("user_id", id)
                .awaitNetwork(awaitNetwork)
                .build())
            val member = Member(MemberType.USER, id)
            // Members are reread for each id, so a duplicate in userIds is stored once while the
            // server is still called for it; e.g. [4, 4] makes two calls, adds one member and
            // raises the count by 1.
            if (storage.getMembers(dialogId).none { it.member == member }) {
                // The inviter is the current user, and the join time is the device clock in
                // seconds, not env.currentTime.
                storage.addMember(dialogId, DialogMember(member, env.member, System.currentTimeMillis() / 1000))
                // Raised only alongside an actual add, so repeated adds of a stored member leave
                // the count alone.
                storage.changeMembersCount(dialogId, 1)
            }
        }
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
    }

    override fun toString() = "DialogMembersAddCmd(dialogId=$dialogId, userIds=$userIds)"
}
