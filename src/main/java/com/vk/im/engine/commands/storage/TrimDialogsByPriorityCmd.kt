/*
 * Trims the locally stored message history of many dialogs, keeping more messages for dialogs near
 * the top of the main list. It takes the first majorDialogsCount dialogs of the main list as
 * major, asks storage for trim candidates using the smaller threshold, and runs TrimDialogCmd on
 * each candidate not excluded, with the major or the minor threshold. The nested trims post no
 * events; at most one cache-invalidate event is posted at the end. The thread's interrupt flag is
 * checked after each processed dialog, so a long run can be stopped.
 */
package com.vk.im.engine.commands.storage

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.emptyIntCollection
import com.vk.im.engine.utils.collection.mapToIntCollection

class TrimDialogsByPriorityCmd(
        private val majorDialogsCount: Int = 50,
        private val majorDialogsTrimThreshold: Int = 100,
        private val minorDialogsTrimThreshold: Int = 50,
        private val excludeDialogsIds: IntCollection = emptyIntCollection(),
        private val sendImEvents: Boolean = true
) : BaseImEngineCmd<Boolean>() {

    /**
     * isInterrupted does not clear the flag, so the interrupt stays visible after the exception.
     */
    private fun throwIfInterrupted() {
        if (Thread.currentThread().isInterrupted) throw InterruptedException()
    }

    override fun onExecute(env: ImEnvironment): Boolean {
        val historyManager = env.storageManager.dialogsStorage.historyStorageManager
        val entryManager = env.storageManager.dialogsStorage.entryStorageManager

        // 1. Get "major" dialogs
        val majorDialogs = historyManager
                .history(Weight.max(), DialogsFilter.MAIN, Direction.BEFORE, Weight.min(), majorDialogsCount)
                .mapToIntCollection { it.dialogId }

        // 2. Iterate and trim other dialogs with different threshold
        var anythingTrimmed = false
        // Using the smaller threshold includes dialogs that exceed only the minor one. Example:
        // defaults 100 and 50 give 50; a major candidate is then trimmed with 100, and
        // TrimDialogCmd returns false when no message remains at that depth.
        val minThreshold = minOf(majorDialogsTrimThreshold, minorDialogsTrimThreshold)
        entryManager.getTrimCandidates(minThreshold).forEach {
            if (!excludeDialogsIds.contains(it)) {
                val threshold = if (majorDialogs.contains(it)) majorDialogsTrimThreshold else minorDialogsTrimThreshold
                // TrimDialogCmd rejects a threshold below 1 with IllegalArgumentException; its
                // events are off so only one event covers the whole batch.
                val command = TrimDialogCmd(dialogId = it, threshold = threshold, sendImEvents = false)
                val trimmed = env.submitCommandDirect(this, command)
                if (trimmed) {
                    anythingTrimmed = true
                }
                // Excluded dialogs skip this check; trims done before an interrupt stay, and no
                // event is posted for them.
                throwIfInterrupted()
            }
        }

        if (sendImEvents && anythingTrimmed) {
            env.postEvent(this, OnCacheInvalidateEvent(null, OnCacheInvalidateEvent.Reason.STORAGE_TRIM))
        }

        // True when at least one nested trim returned true, whether or not an event was posted.
        return anythingTrimmed
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is TrimDialogsByPriorityCmd &&
                this.majorDialogsCount == other.majorDialogsCount &&
                this.majorDialogsTrimThreshold == other.majorDialogsTrimThreshold &&
                this.minorDialogsTrimThreshold == other.minorDialogsTrimThreshold &&
                this.excludeDialogsIds == other.excludeDialogsIds &&
                this.sendImEvents == other.sendImEvents
    }

    override fun hashCode(): Int {
        var result = majorDialogsCount
        result = 31 * result + majorDialogsTrimThreshold
        result = 31 * result + minorDialogsTrimThreshold
        result = 31 * result + excludeDialogsIds.hashCode()
        result = 31 * result + (if (sendImEvents) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TrimDialogsByPriorityCmd(majorDialogsCount=$majorDialogsCount, majorDialogsTrimThreshold=$majorDialogsTrimThreshold, minorDialogsTrimThreshold=$minorDialogsTrimThreshold, excludeDialogsIds=$excludeDialogsIds, sendImEvents=$sendImEvents)"
    }
}
