package com.vk.im.engine.commands.storage

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight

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
        val entryManager = env.storageManager.dialogsStorage.entryStorageManager
        val msgsManager = env.storageManager.msgsStorage

        val entry = entryManager.getById(dialogId)
        // With no cached dialog entry, Int.MAX_VALUE is used as the read boundary.
        val readTillInMsgVkId = entry?.readTillInMsgVkId ?: Int.MAX_VALUE

        val synced = msgsManager.getSyncingEntries(dialogId)

        // Falls back from the stored weight of the id, to its history entry, to the start weight.
        val minStartWeight = msgsManager.findHistoryEntry(readTillInMsgVkId)?.weight
                ?: msgsManager.findNearest(dialogId, readTillInMsgVkId).first?.weight
                ?: Weight.max()

        // Skips threshold - 1 messages before the boundary and takes one; e.g. threshold 100 picks
        // the 100th message back. None means the dialog is already short enough.
        val attachedMsgs = msgsManager.getHistory(dialogId, minStartWeight, Direction.BEFORE, threshold).drop(threshold - 1)

        if (attachedMsgs.isEmpty()) {
            return false
        }

        var entity = attachedMsgs.first()
        // Never trims a message still on its way to the server: the older of the two entries is
        // kept (the syncing entries come newest first, so the last is the oldest).
        synced.lastOrNull()?.let {
            entity = minOf(entity, it)
        }

        // Everything before the chosen entry is deleted and the entry is marked with a gap before
        // it, so the dropped history is loaded from the server again when needed.
        msgsManager.deleteRange(dialogId, Weight.min(), entity.weight.previous())
        msgsManager.setHasSpaceBefore(entity.localId, true)
        return true
    }

    override fun onExecute(env: ImEnvironment): Boolean {
        // Runs in one transaction so the range update and hiding are applied together.
        val trimmed = env.storageManager.runInTransaction { trimDialog(env) }
        if (sendImEvents && trimmed) {
            env.postEvent(this, OnCacheInvalidateEvent(null, OnCacheInvalidateEvent.Reason.STORAGE_TRIM))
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
