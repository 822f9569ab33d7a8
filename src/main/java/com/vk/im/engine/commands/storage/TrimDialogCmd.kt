package com.vk.im.engine.commands.storage

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgSyncState

/**
 * Hides older messages of one dialog so only about threshold messages stay visible from the read
 * boundary.
 */
class TrimDialogCmd(
        private val dialogId: Int,
        private val threshold: Int,
        private val sendImEvents: Boolean
) : BaseImEngineCmd<Boolean>() {

    /**
     * A threshold below 1 would make the offset below negative.
     */
    init {
        if (threshold < 1) {
            throw IllegalArgumentException("Illegal threshold value: $threshold")
        }
    }

    private fun trimDialog(env: ImEnvironment): Boolean {
        val entryManager = env.storageManager.dialogsStorage.entryStorage
        val msgsManager = env.storageManager.msgsStorage

        val entry = entryManager.getDialog(dialogId)
        // With no cached dialog entry, Int.MAX_VALUE is used as the read boundary.
        val readTillInMsgVkId = entry?.readTillInMsgVkId ?: Int.MAX_VALUE

        val synced = msgsManager.getSyncedMsgIds(dialogId, MsgSyncState.defaultStates())

        // Falls back from the stored weight of the id, to its history entry, to the start weight.
        val minStartWeight = msgsManager.getWeightOfVkId(readTillInMsgVkId)
                ?: msgsManager.getHistoryEntry(dialogId, readTillInMsgVkId).value?.weight
                ?: Weight.start()

        // Skips threshold - 1 messages before the boundary and takes one; e.g. threshold 100 picks
        // the 100th message back. None means the dialog is already short enough.
        val attachedMsgs = msgsManager.getEntries(dialogId, minStartWeight, Direction.BEFORE, 1, threshold - 1)

        if (attachedMsgs.isEmpty()) {
            return false
        }

        var entity = attachedMsgs.first()
        // Never trims past the last synced message: the larger of the two entries is used.
        synced.lastOrNull()?.let {
            entity = maxOf(entity, it)
        }

        // Everything before the chosen entry is dropped from the read range and the entry itself
        // is hidden.
        msgsManager.updateReadState(dialogId, Weight.end(), entity.weight.previous())
        msgsManager.setHidden(entity.localId, hidden = true)
        return true
    }

    override fun onExecute(env: ImEnvironment): Boolean {
        // Runs in one transaction so the range update and hiding are applied together.
        val trimmed = env.storageManager.runInTransaction { trimDialog(env) }
        if (sendImEvents && trimmed) {
            env.emitEvent(this, OnCacheInvalidateEvent(null, OnCacheInvalidateEvent.Reason.STORAGE_TRIM))
        }
        return trimmed
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is TrimDialogCmd &&
                this.dialogId == other.dialogId &&
                this.threshold == other.threshold &&
                this.sendImEvents == other.sendImEvents
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + threshold
        result = 31 * result + (if (sendImEvents) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TrimDialogCmd(dialogId=$dialogId, threshold=$threshold, sendImEvents=$sendImEvents)"
    }

}
