/*
 * Deletes messages on the server first, then from local storage in one transaction, then posts one
 * event that names their local ids. Messages that never reached the server are only removed
 * locally.
 */
package com.vk.im.engine.commands.messages

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgDeleteEvent
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntArrayList

/**
 * The messages [msgs] of the dialog [dialogId] deleted (messages.delete): for every member too
 * when [forAll], reported as spam when [spam]. They leave storage at once and the deletion is
 * announced ([OnMsgDeleteEvent], by their local ids).
 */
class MsgDeleteCmd(
    private val dialogId: Int,
    private val msgs: List<Msg>,
    private val forAll: Boolean,
    private val spam: Boolean,
    private val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // Messages with no server id (vkId 0 or less) are left out of the API call. When none
        // remain, as for a list of only unsent messages, no request is made.
        val vkIds = msgs.filter { it.vkId > 0 }.map { it.vkId }
        if (vkIds.isNotEmpty()) {
            // The request runs before storage is touched, so if it throws, nothing is deleted
            // locally and no event is posted.
            env.apiManager.execute(MethodCall.Builder()
                .method("messages.delete")
                .args("message_ids", vkIds.joinToString(","))
                .args("delete_for_all", if (forAll) 1 else 0)
                .args("spam", if (spam) 1 else 0)
                .awaitNetwork(true)
                .build())
        }
        val localIds = IntArrayList()
        // All local deletions share one transaction. An empty list still posts an event, with no
        // ids.
        env.storageManager.runInTransaction { _ ->
            for (msg in msgs) {
                MsgDeleteMergeTask(MsgRangeArgs.forLocalId(dialogId, msg.localId)).execute(env)
                localIds.add(msg.localId)
            }
        }
        env.postEvent(changerTag, OnMsgDeleteEvent(changerTag, dialogId, localIds))
    }

    override fun toString() = "MsgDeleteCmd(dialogId=$dialogId, msgs=${msgs.map { it.localId }}, forAll=$forAll, spam=$spam)"
}
