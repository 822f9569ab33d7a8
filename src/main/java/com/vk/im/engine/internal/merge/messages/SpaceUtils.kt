/*
 * Decides, from locally stored message history, whether a gap of messages not yet loaded lies
 * before and/or after a given weight in a dialog. The public find methods run the private checks
 * inside a storage transaction, so the phase read and the history queries happen together. Each
 * check first uses the stored entry at exactly that weight, then a neighbouring entry, and finally
 * the dialog's server-empty marker when no entry is stored. Stored flags count only for entries
 * whose phase matches the current system phase, and an entry from any other phase counts as a gap.
 */
package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.storage.models.MsgHistoryEntryStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight

object SpaceUtils {

    /**
     * True only when a server-empty marker exists, says empty and was recorded in the current
     * phase; a missing or stale marker gives false, so callers then assume a gap.
     */
    private fun isServerHistoryEmpty(env: ImEnvironment, dialogId: Int): Boolean {
        val actualPhase = env.storageManager.systemStorage.getPhase()
        val onServerIsEmpty = env.storageManager.msgsStorage.onServerIsEmpty(dialogId)
        return onServerIsEmpty != null && onServerIsEmpty.isOnServerEmpty && onServerIsEmpty.phase == actualPhase
    }

    /**
     * Asks for up to two entries at or after weight. Example: with entries stored at weights 40
     * and 60 and weight 50 asked, the first entry returned is 60, so the answer is 60's
     * hasSpaceBefore or a phase mismatch on 60. The nearest entry before weight is checked,
     * through its hasSpaceAfter, only when nothing is stored after weight.
     */
    private fun hasSpaceAfter(env: ImEnvironment, dialogId: Int, weight: Weight): Boolean {
        val messagesStorage = env.storageManager.msgsStorage
        val actualPhase = env.storageManager.systemStorage.getPhase()
        val historyAfter = messagesStorage.getHistory(
            dialogId = dialogId,
            centerWeight = weight,
            direction = Direction.AFTER,
            count = 2
        )
        var before: MsgHistoryEntryStorageModel? = null
        var after: MsgHistoryEntryStorageModel? = null
        if (historyAfter.isNotEmpty()) {
            val firstAfter = historyAfter.first()
            // An exact weight match means the message itself is stored, so only its own flag
            // decides and its phase is not checked.
            if (firstAfter.weight == weight) {
                before = firstAfter // has msg in db
                after = historyAfter.getOrNull(index = 1) // has next entry in db
            } else {
                after = historyAfter.getOrNull(index = 0) // has first after entry in db
            }
        }
        return if (before != null) {
            before.hasSpaceAfter
        } else if (after != null) {
            after.hasSpaceBefore || after.phase != actualPhase
        } else {
            val historyBefore = messagesStorage.getHistory(
                dialogId = dialogId,
                centerWeight = weight,
                direction = Direction.BEFORE,
                count = 1
            ).firstOrNull()
            // With no stored entry on either side, a gap is assumed unless the server is known to
            // be empty for this phase.
            if (historyBefore == null) {
                !isServerHistoryEmpty(env, dialogId)
            } else {
                historyBefore.hasSpaceAfter || historyBefore.phase != actualPhase
            }
        }
    }

    /**
     * Mirrors hasSpaceAfter with the directions swapped: an exact match uses hasSpaceBefore,
     * otherwise the nearest entry before uses hasSpaceAfter, otherwise the nearest entry after
     * uses hasSpaceBefore.
     */
    private fun hasSpaceBefore(env: ImEnvironment, dialogId: Int, weight: Weight): Boolean {
        val messagesStorage = env.storageManager.msgsStorage
        val actualPhase = env.storageManager.systemStorage.getPhase()
        val historyBefore = messagesStorage.getHistory(
            dialogId = dialogId,
            centerWeight = weight,
            direction = Direction.BEFORE,
            count = 2
        )
        var before: MsgHistoryEntryStorageModel? = null
        var after: MsgHistoryEntryStorageModel? = null
        if (historyBefore.isNotEmpty()) {
            val firstBefore = historyBefore.first()
            if (firstBefore.weight == weight) {
                before = firstBefore // has msg in db
                after = historyBefore.getOrNull(index = 1) // has next entry in db
            } else {
                after = historyBefore.getOrNull(index = 0) // has first before entry
            }
        }
        return if (before != null) {
            before.hasSpaceBefore
        } else if (after != null) {
            after.hasSpaceAfter || after.phase != actualPhase
        } else {
            val historyAfter = messagesStorage.getHistory(
                dialogId = dialogId,
                centerWeight = weight,
                direction = Direction.AFTER,
                count = 1
            ).firstOrNull()
            if (historyAfter == null) {
                !isServerHistoryEmpty(env, dialogId)
            } else {
                historyAfter.hasSpaceBefore || historyAfter.phase != actualPhase
            }
        }
    }

    /**
     * Works out both sides from one BEFORE query and makes the AFTER query only when the weight
     * itself is not stored. Here after holds the nearest entry below weight, not above it.
     */
    private fun computeSpaceInfo(env: ImEnvironment, dialogId: Int, weight: Weight): SpaceInfo {
        val messagesStorage = env.storageManager.msgsStorage
        val actualPhase = env.storageManager.systemStorage.getPhase()
        val historyBefore = messagesStorage.getHistory(
            dialogId = dialogId,
            centerWeight = weight,
            direction = Direction.BEFORE,
            count = 2
        )
        var before: MsgHistoryEntryStorageModel? = null
        var after: MsgHistoryEntryStorageModel? = null
        if (historyBefore.isNotEmpty()) {
            val firstBefore = historyBefore.first()
            if (firstBefore.weight == weight) {
                before = firstBefore // has msg in db
                after = historyBefore.getOrNull(index = 1) // has next entry in db
            } else {
                after = historyBefore.getOrNull(index = 0) // has first before entry
            }
        }
        val historyAfter = if (before == null) {
            messagesStorage.getHistory(
                dialogId = dialogId,
                centerWeight = weight,
                direction = Direction.AFTER,
                count = 1
            ).firstOrNull()
        } else {
            null
        }
        // For the before side, the entry below weight is checked ahead of the entry above it.
        val hasSpaceBefore =
            when {
                before != null -> {
                    before.hasSpaceBefore
                }
                after != null -> {
                    after.hasSpaceAfter || after.phase != actualPhase
                }
                historyAfter != null -> {
                    historyAfter.hasSpaceBefore || historyAfter.phase != actualPhase
                }
                else -> {
                    !isServerHistoryEmpty(env, dialogId)
                }
            }
        // For the after side, the entry above is checked first, and the entry below is used only
        // when nothing is stored above. Example: with weights 10 and 20 stored and weight 30
        // asked, nothing lies above, so 20's hasSpaceAfter or a phase mismatch on 20 decides.
        val hasSpaceAfter =
            when {
                before != null -> {
                    before.hasSpaceAfter
                }
                historyAfter != null -> {
                    historyAfter.hasSpaceBefore || historyAfter.phase != actualPhase
                }
                after != null -> {
                    after.hasSpaceAfter || after.phase != actualPhase
                }
                else -> {
                    !isServerHistoryEmpty(env, dialogId)
                }
            }
        return SpaceInfo(hasSpaceBefore, hasSpaceAfter)
    }

    fun findSpaceInfo(env: ImEnvironment, dialogId: Int, weight: Weight): SpaceInfo {
        return env.storageManager.runInTransaction {
            computeSpaceInfo(env, dialogId, weight)
        }
    }

    fun findSpaceInfoAfter(env: ImEnvironment, dialogId: Int, weight: Weight): Boolean {
        return env.storageManager.runInTransaction {
            hasSpaceAfter(env, dialogId, weight)
        }
    }

    fun findSpaceInfoBefore(env: ImEnvironment, dialogId: Int, weight: Weight): Boolean {
        return env.storageManager.runInTransaction {
            hasSpaceBefore(env, dialogId, weight)
        }
    }

    data class SpaceInfo(
            val before: Boolean,
            val after: Boolean
    ) {
        companion object {
            /**
             * Neither side has a gap.
             */
            val EMPTY = SpaceInfo(false, false)
        }
    }
}
