/*
 * Deletes the stored messages of one dialog within a weight range and repairs the history gap
 * flags around that range, all in one transaction. The range in MsgRangeArgs is first resolved
 * against storage, and nothing happens when no range is found. The read flag is worked out before
 * deletion. Then messages are removed, the space flags inside the range are cleared, and the
 * neighbours' hasSpaceBefore and hasSpaceAfter flags are synchronised. Finally, the
 * on-server-empty record is rewritten if one exists.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.WeightRange
import com.vk.im.engine.models.messages.MsgHistoryOnServerIsEmpty
import com.vk.im.engine.models.messages.MsgSyncState

/**
 * Delete messages in dialog
 */
class MsgDeleteMergeTask(
    private val args: MsgRangeArgs,
    private val confirmed: Boolean = false
) : MergeTask<Void?>() {

    override fun doExecute(env: ImEnvironment): Void? {
        env.storageManager.runInTransaction { storageManager ->
            val range = findRange(storageManager, args) ?: return@runInTransaction

            // This must run before deleteMessages, so the entries at the range bounds are looked
            // up while they are still stored.
            var isAllRead = resolveReadFlag(storageManager, args.dialogId, range.since, range.till)
            deleteMessages(storageManager, args.dialogId, range.since, range.till, confirmed)
            updateDeletionMarks(storageManager, args.dialogId, range.since, range.till)
            synchronizeDeletionMarks(storageManager, args.dialogId, range.since, range.till)

            if (isAllRead != null) {
                setIsAllRead(storageManager, args.dialogId, isAllRead)
            }
        }
        return null
    }

    private fun findRange(storageManager: StorageManager, args: MsgRangeArgs): WeightRange? {
        return storageManager.msgsStorage.findRange(args)
    }

    private fun deleteMessages(storageManager: StorageManager, dialogId: Int, startWeight: Weight, endWeight: Weight, confirmed: Boolean) {
        val msgsStorage = storageManager.msgsStorage
        // Unless the deletion is confirmed, messages still in the SENDING state are kept.
        if (confirmed) {
            msgsStorage.deleteRange(dialogId, startWeight, endWeight)
        } else {
            msgsStorage.deleteRange(dialogId, startWeight, endWeight, exclude = MsgSyncState.SENDING)
        }
    }

    private fun updateDeletionMarks(storageManager: StorageManager, dialogId: Int, startWeight: Weight, endWeight: Weight) {
        // Rows left in the range, such as excluded SENDING messages, lose both space flags.
        storageManager.msgsStorage.setSpaces(dialogId, startWeight, endWeight, hasSpaceBefore = false, hasSpaceAfter = false)
    }

    private fun synchronizeDeletionMarks(storageManager: StorageManager, dialogId: Int, startWeight: Weight, endWeight: Weight) {
        // Get neighbours
        val firstInfo = findEntries(storageManager, dialogId, startWeight)
        val firstEntry = firstInfo.exact
        val firstEntryBefore = firstInfo.before
        val firstEntryAfter = firstInfo.after
        val lastInfo = findEntries(storageManager, dialogId, endWeight)
        val lastEntry = lastInfo.exact
        val lastEntryBefore = lastInfo.before
        val lastEntryAfter = lastInfo.after

        // Check neighbours
        val firstHolesBefore = firstEntryBefore?.hasSpaceAfter == true || (firstEntry ?: firstEntryAfter)?.hasSpaceBefore ?: false
        val lastHolesAfter = lastEntryAfter?.hasSpaceBefore == true || (lastEntry ?: lastEntryBefore)?.hasSpaceAfter ?: false
        // The single flag is written to up to four neighbours, so both sides of the removed range
        // end up agreeing on whether a gap exists.
        val hasHoles = firstHolesBefore || lastHolesAfter

        // Sync deletion marks of the neighbours
        firstEntryBefore?.also { setHole(storageManager, it, hasHoles) }
        (firstEntry ?: firstEntryAfter)?.also { setInBounds(storageManager, it, hasHoles) }
        // The entry after the range gets hasSpaceBefore and the entry at or before endWeight gets
        // hasSpaceAfter, which mirrors the handling at the start.
        lastEntryAfter?.also { setInBounds(storageManager, it, hasHoles) }
        (lastEntry ?: lastEntryBefore)?.also { setHole(storageManager, it, hasHoles) }
    }

    private fun findEntries(storageManager: StorageManager, dialogId: Int, at: Weight): HistoryEntryInfo {
        val storage = storageManager.msgsStorage
        val exact = storage.findExact(dialogId, at)
        // findNearest returns a pair, with first being the entry before the weight and second the
        // entry after it.
        val nearest = storage.findNearest(dialogId, at)
        return HistoryEntryInfo(
            exact = exact,
            before = nearest.first,
            after = nearest.second
        )
    }

    private fun resolveReadFlag(storageManager: StorageManager, dialogId: Int, startWeight: Weight, endWeight: Weight): Boolean? {
        val firstEntryInfo = findEntries(storageManager, dialogId, startWeight)
        val firstEntry = firstEntryInfo.exact
        val firstHasHoleBefore = firstEntryInfo.before
        val firstHasHoleAfter = firstEntryInfo.after
        val lastEntryInfo = findEntries(storageManager, dialogId, endWeight)
        val lastEntry = lastEntryInfo.exact
        val lastHasHoleBefore = lastEntryInfo.before
        val lastHasHoleAfter = lastEntryInfo.after

        // Unlike synchronizeDeletionMarks, any existing entry before startWeight counts here,
        // whatever its flags. A range starting at Weight.min() never counts as out of bounds.
        val outOfBounds = startWeight.isMin().not() && (firstHasHoleBefore != null || (firstEntry ?: firstHasHoleAfter)?.hasSpaceBefore ?: false)
        // Example: endWeight is not max and an entry exists after it, so outOfBoundsAfter is true
        // and the returned flag becomes false.
        val outOfBoundsAfter = endWeight.isMax().not() && (lastHasHoleAfter != null || (lastEntry ?: lastHasHoleBefore)?.hasSpaceAfter ?: false)
        val hasHoles = outOfBounds || outOfBoundsAfter
        // A null result means no on-server-empty record exists, and setIsAllRead is then skipped.
        // Otherwise the result is true only when neither side has holes.
        return if (storageManager.msgsStorage.onServerIsEmpty(dialogId) == null) {
            null
        } else {
            hasHoles.not()
        }
    }

    private fun setIsAllRead(storageManager: StorageManager, dialogId: Int, isRead: Boolean) {
        // The rewritten record carries the current phase from system storage.
        storageManager.msgsStorage.setHistoryEmpty(MsgHistoryOnServerIsEmpty(dialogId, isRead, storageManager.systemStorage.getPhase()))
    }

    private fun setHole(storageManager: StorageManager, entry: MsgHistoryEntryStorageModel, hasHoles: Boolean) {
        storageManager.msgsStorage.setHasSpaceAfter(entry.localId, hasHoles)
    }

    private fun setInBounds(storageManager: StorageManager, entry: MsgHistoryEntryStorageModel, hasHoles: Boolean) {
        storageManager.msgsStorage.setHasSpaceBefore(entry.localId, hasHoles)
    }

    /**
     * The exact field is the entry stored at the weight. The before and after fields are the
     * nearest entries on each side of it, and any of the three may be null.
     */
    private data class HistoryEntryInfo(
        val exact: MsgHistoryEntryStorageModel?,
        val before: MsgHistoryEntryStorageModel?,
        val after: MsgHistoryEntryStorageModel?
    )
}
