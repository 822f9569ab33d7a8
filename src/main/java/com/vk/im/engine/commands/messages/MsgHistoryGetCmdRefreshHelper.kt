/*
 * Turns a history load mode into a server request for one page of a dialog's messages, and stores
 * what comes back. loadHistory first picks a server message id as the anchor. The anchor is either
 * given directly, found from a stored weight, Int.MAX_VALUE for the newest page, or the dialog's
 * last read incoming message. It then requests a page before, after or around that anchor.
 * Local-only anchors are mapped by searching the stored history for the nearest entry with a
 * server id. The Result carries the anchor and the before/after flags that merge then writes,
 * together with the dialog, in one storage transaction.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType

object MsgHistoryGetCmdRefreshHelper {

    /**
     * When the local id is not in storage, the search starts from Weight.default instead of
     * failing.
     */
    private fun getAnchorMsgVkId(env: ImEnvironment, dialogId: Int, msgLocalId: Int, direction: Direction): Int {
        val weight = env.storageManager.msgsStorage.getByLocalId(msgLocalId)?.weight ?: Weight.default
        return findNearestMsgVkId(env, dialogId, weight, direction)
    }

    /**
     * Null when no stored message of the dialog sits at exactly this weight.
     */
    private fun findMsgVkIdByWeight(env: ImEnvironment, dialogId: Int, weight: Weight): Int? {
        return env.storageManager.msgsStorage.findExact(dialogId, weight)?.vkId
    }

    private fun findNearestMsgVkId(env: ImEnvironment, dialogId: Int, weight: Weight, direction: Direction): Int {
        // A vkId of 0 or below means the message has no server id, so it is handled the same as no
        // match.
        val msgVkId = findMsgVkIdByWeight(env, dialogId, weight) ?: 0
        if (msgVkId > 0) {
            return msgVkId
        }
        // No server msg at this weight: take the nearest entry, preferring one without a gap on its side
        return when (direction) {
            // Example: if the entry before has a gap before it and the entry after has none, the
            // entry after's vkId is used. If both have gaps, the entry before wins, and with no
            // entry before the result is 0.
            Direction.BEFORE -> {
                val entryBefore = findHistoryEntry(env, dialogId, weight, Direction.BEFORE)
                val entryAfter = findHistoryEntry(env, dialogId, weight, Direction.AFTER)
                when {
                    entryBefore != null && !entryBefore.hasSpaceBefore -> entryBefore.vkId
                    entryAfter != null && !entryAfter.hasSpaceAfter -> entryAfter.vkId
                    else -> entryBefore?.vkId ?: 0
                }
            }
            // This mirrors BEFORE. With no entry after, the fallback is Int.MAX_VALUE, the same
            // anchor MsgHistoryLoadLatestMode uses for the newest page.
            Direction.AFTER -> {
                val entryAfter = findHistoryEntry(env, dialogId, weight, Direction.AFTER)
                val entryBefore = findHistoryEntry(env, dialogId, weight, Direction.BEFORE)
                when {
                    entryAfter != null && !entryAfter.hasSpaceAfter -> entryAfter.vkId
                    entryBefore != null && !entryBefore.hasSpaceBefore -> entryBefore.vkId
                    else -> entryAfter?.vkId ?: Int.MAX_VALUE
                }
            }
        }
    }

    private fun findHistoryEntry(env: ImEnvironment, dialogId: Int, weight: Weight, direction: Direction): MsgHistoryEntryStorageModel? {
        val msgsStorage = env.storageManager.msgsStorage
        var aroundWeight = weight
        // Page through the stored entries until one with a server id is found
        while (true) {
            // Reads up to 10 stored entries from aroundWeight in the given direction. Entries
            // whose vkId is 0 or below are skipped.
            val historyAroundEntries = msgsStorage.getHistory(dialogId, aroundWeight, direction, 10)
            val historyEntry = historyAroundEntries.firstOrNull { it.vkId > 0 }
            if (historyEntry != null) {
                return historyEntry
            }
            // A page shorter than 10 means storage has no more entries that way, so no server
            // entry exists on that side.
            if (historyAroundEntries.size < 10) {
                return null
            }
            // The next page continues from the weight of the last entry read. The loop ends only
            // once a server entry or a short page is found.
            aroundWeight = historyAroundEntries.last().weight
        }
    }


    /**
     * Asks the server for up to limit messages around the anchor. The anchor is copied into the
     * Result so merge can place the list relative to it.
     */
    private fun loadHistoryAround(env: ImEnvironment, dialogId: Int, anchorMsgVkId: Int, limit: Int, awaitNetwork: Boolean): Result {
        val builder = MessagesGetHistoryApiCmd.Builder()
        builder.dialogId(dialogId)
        builder.mode(MessagesGetHistoryApiCmd.Mode.AROUND, anchorMsgVkId)
        builder.limit(limit)
        builder.awaitNetwork(awaitNetwork)
        val cmd = builder.build()
        val response = env.apiManager.execute(cmd)
        return Result(response.dialog, response.history, response.hasHistoryBefore, response.hasHistoryAfter, anchorMsgVkId)
    }

    private fun loadHistoryPaged(
        env: ImEnvironment,
        dialogId: Int,
        anchorMsgVkId: Int,
        direction: Direction,
        limit: Int,
        awaitNetwork: Boolean
    ): Result {
        // Only BEFORE maps to the BEFORE mode; any other direction loads after the anchor.
        val mode = if (direction == Direction.BEFORE) {
            MessagesGetHistoryApiCmd.Mode.BEFORE
        } else {
            MessagesGetHistoryApiCmd.Mode.AFTER
        }
        val builder = MessagesGetHistoryApiCmd.Builder()
        builder.dialogId(dialogId)
        builder.mode(mode, anchorMsgVkId)
        builder.limit(limit)
        builder.awaitNetwork(awaitNetwork)
        val cmd = builder.build()
        val response = env.apiManager.execute(cmd)
        return Result(response.dialog, response.history, response.hasHistoryBefore, response.hasHistoryAfter, anchorMsgVkId)
    }

    /**
     * With unread messages after a read one the view opens around the last read incoming message.
     * Otherwise it shows the newest page, below Int.MAX_VALUE.
     */
    private fun loadHistoryForDialog(env: ImEnvironment, dialogId: Int, limit: Int, awaitNetwork: Boolean, changerTag: Any?): Result {
        // The dialog is fetched with Source.ACTUAL, so the unread state used to choose the anchor
        // reflects the current data.
        val map = env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.ACTUAL, awaitNetwork, changerTag)))
        val dialog = map.getValue(dialogId)
        // When no dialog comes back for the id, control falls through to the exception below.
        if (dialog != null) {
            // With nothing read yet there is no read message to open around: the newest page.
            return if (dialog.hasUnread() && dialog.readTillInMsgVkId > 0) {
                loadHistoryAround(env, dialogId, dialog.readTillInMsgVkId, limit, awaitNetwork)
            } else {
                loadHistoryPaged(env, dialogId, Int.MAX_VALUE, Direction.BEFORE, limit, awaitNetwork)
            }
        }
        throw IllegalArgumentException("Unknown dialogId = $dialogId")
    }

    /**
     * Local ids are first mapped to a server id through the stored weight. VK ids are sent as
     * they are. Around modes always search in the AFTER direction.
     */
    fun loadHistory(env: ImEnvironment, args: MsgHistoryGetArgs): Result {
        var anchor = 0
        return when (val mode = args.mode) {
            is MsgHistoryLoadModeSinceWeight -> {
                // Example: if the message at the weight has vkId 500, the page is loaded from 500.
                // If that message is local-only, the nearest stored server message is used
                // instead.
                anchor = findNearestMsgVkId(env, args.dialogId, mode.weight, mode.direction)
                loadHistoryPaged(env, args.dialogId, anchor, mode.direction, args.limit, args.isAwaitNetwork)
            }
            is MsgHistoryLoadAroundMsgMode -> when (mode.msgIdType) {
                MsgIdType.LOCAL_ID -> {
                    // An unknown local id still yields an anchor, searched from Weight.default.
                    anchor = getAnchorMsgVkId(env, args.dialogId, mode.msgId, Direction.AFTER)
                    loadHistoryAround(env, args.dialogId, anchor, args.limit, args.isAwaitNetwork)
                }
                MsgIdType.VK_ID -> {
                    anchor = mode.msgId
                    loadHistoryAround(env, args.dialogId, anchor, args.limit, args.isAwaitNetwork)
                }
            }
            is MsgHistoryLoadLatestMode -> loadHistoryPaged(env, args.dialogId, Int.MAX_VALUE, Direction.BEFORE, args.limit, args.isAwaitNetwork)
            is MsgHistoryLoadMode -> loadHistoryForDialog(env, args.dialogId, args.limit, args.isAwaitNetwork, args.changerTag)
        }
    }

    /**
     * Both merges run in one transaction, so the message list and the dialog info are stored
     * together or not at all.
     */
    fun merge(env: ImEnvironment, result: Result) {
        env.storageManager.runInTransaction {
            val builder = MsgHistoryFromServerMergeTask.Builder()
            builder.setDialogId(result.dialog.id)
            builder.setMsgList(result.history, result.anchorMsgVkId)
            // Each flag is passed negated: a server reply with no more history before sets
            // setLoadBefore to true.
            builder.setLoadBefore(!result.hasHistoryBefore)
            builder.setLoadAfter(!result.hasHistoryAfter)
            builder.build().execute(env)
            DialogInfoMergeTask(listOf(result.dialog)).execute(env)
        }
    }

    /**
     * What one server history request returned, with the server id of the anchor it was made
     * around.
     */
    data class Result(
        val dialog: DialogApiModel,
        val history: List<Msg>,
        val hasHistoryBefore: Boolean,
        val hasHistoryAfter: Boolean,
        val anchorMsgVkId: Int
    )
}
