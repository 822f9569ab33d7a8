/*
 * Queries the storage for voice messages not yet listened and, when asked, widens the set dialog
 * by dialog; only messages from users are kept in either step.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * The stored voice messages not yet listened, sent since [oldestTimeMs], oldest first: only the
 * user's own with [onlyByMe]; with [loadAdjusent] also the voice messages after them in their
 * dialogs (the player plays on into them).
 */
class FindNotListenedAudioMsgCmd(
    private val loadAdjusent: Boolean,
    private val onlyByMe: Boolean,
    private val oldestTimeMs: Long
) : BaseImEngineCmd<List<MsgFromUser>>() {

    override fun onExecute(env: ImEnvironment): List<MsgFromUser> {
        val storage = env.storageManager.msgsStorage
        // Passing the signed-in member limits the query to the user's own messages; null leaves
        // the author open.
        val found = storage.getNotListenedAudioMsgs(oldestTimeMs, if (onlyByMe) env.member else null).filterIsInstance<MsgFromUser>()
        if (!loadAdjusent) return found
        // For each dialog, the search uses the lowest weight among that dialog's found messages;
        // for example, found weights 5 and 9 in one dialog give a single query with weight 5.
        val adjacent = found.groupBy { it.dialogId }
            .flatMap { (dialogId, msgs) -> storage.getAudioMsgsAfter(dialogId, msgs.minOf { it.weight.value }) }
            .filterIsInstance<MsgFromUser>()
        // Messages found both ways are kept once by local id and then ordered by time.
        return (found + adjacent).distinctBy { it.localId }.sortedBy { it.time }
    }
}
