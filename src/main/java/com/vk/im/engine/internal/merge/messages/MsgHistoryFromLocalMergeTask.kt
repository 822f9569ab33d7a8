/*
 * Saves locally written messages inside one storage transaction and stamps them with the current
 * phase. With FORCE_LATEST, each message is placed after the greatest of three weights: the
 * dialog's latest stored message, the dialog's last server message id, and the top dialog of the
 * list. The message therefore sorts last in its history and lifts its dialog to the top. The same
 * message objects are changed and returned.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.Msg

/**
 * Stores messages written here (being sent or edited) into their dialogs' histories: each one
 * keeps its local id or gets a new one, and is placed by [strategy]. Gives the stored messages.
 */
class MsgHistoryFromLocalMergeTask(
    private val msgs: List<Msg>,
    private val strategy: WeightStrategy
) : MergeTask<List<Msg>>() {

    /**
     * Wraps a single message as a one-element list.
     */
    constructor(msg: Msg, strategy: WeightStrategy) : this(listOf(msg), strategy)

    /**
     * The phase read, the weight lookups and every save happen in one transaction, so each message
     * sees the ones saved before it.
     */
    override fun doExecute(env: ImEnvironment): List<Msg> = env.storageManager.runInTransaction { storage ->
        val phase = storage.systemStorage.getPhase()
        msgs.map { msg ->
            when (strategy) {
                WeightStrategy.FORCE_LATEST -> {
                    // The message's own stored copy is skipped, so re-saving an edited message
                    // does not place it after itself.
                    val latest = storage.msgsStorage.getLatest(msg.dialogId)?.takeIf { it.localId != msg.localId }
                    // After the latest stored message, the list's top dialog's (so its dialog goes to the top, as
                    // one that gets a message) and the dialog's latest one on the server.
                    val lastVkId = storage.dialogsStorage.entryStorageManager.getById(msg.dialogId)?.lastMsgVkId ?: 0
                    // A BEFORE query from the maximum weight with limit 1 yields the dialog with
                    // the greatest weight.
                    val top = storage.dialogsStorage.historyStorageManager.history(Weight.max(), DialogsFilter.ALL, Direction.BEFORE, limit = 1).firstOrNull()
                    // Missing parts count as Weight.default. Example: latest 500, server id 520
                    // and top dialog 900 give 900, and the message takes the next weight after
                    // 900.
                    val after = maxOf(latest?.weight ?: Weight.default, Weight(lastVkId.toLong()), top?.weight ?: Weight.default)
                    msg.weight = after.step(Direction.AFTER)
                    // The message follows the latest one without a gap when that one has none after it.
                    msg.hasSpaceBefore = latest?.hasSpaceAfter ?: true
                    // Nothing is stored after the newest message.
                    msg.hasSpaceAfter = false
                }
            }
            // The message is stamped with the phase read at the start of the transaction, then
            // saved.
            msg.phaseId = phase
            storage.msgsStorage.save(msg)
            msg
        }
    }
}
