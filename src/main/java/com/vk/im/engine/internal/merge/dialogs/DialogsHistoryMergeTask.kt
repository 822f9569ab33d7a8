/*
 * Merges one fetched page of dialogs, bounded by startWeight and endWeight, into local storage for
 * a single filter. Dialog info is saved first. Then the stored history meta for the filter is
 * moved to endWeight. Last, dialogs that storage lists in that weight range but the page no longer
 * contains have their messages deleted. For MAIN the new meta may also be copied to UNREAD, and
 * force and forceEnd let the meta update go ahead where the stored meta would otherwise stop it.
 */
package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.internal.merge.messages.MsgDeleteMergeTask
import com.vk.im.engine.internal.storage.delegates.messages.MsgRangeArgs
import com.vk.im.engine.internal.storage.models.DialogsHistoryMetaStorageModel
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.IntArrayList

class DialogsHistoryMergeTask(
    private val dialogs: List<DialogApiModel>,
    private val filter: DialogsFilter,
    private val startWeight: Weight,
    private val endWeight: Weight,
    private val force: Boolean,
    private val forceEnd: Boolean
) : MergeTask<Any>() {

    /**
     * The merge produces no data, so Unit is returned as the Any result.
     */
    override fun doExecute(env: ImEnvironment): Any {
        mergeInStorage(env)
        return Unit
    }

    protected fun mergeInStorage(env: ImEnvironment) {
        // The three steps share one storage transaction, so the new meta and the trimmed history
        // are written together with the dialog info they depend on.
        env.storageManager.runInTransaction {
            mergeDialogInfo(env)
            mergeHistoryMeta(env)
            trimOldHistory(env)
        }
    }

    private fun mergeDialogInfo(env: ImEnvironment) {
        DialogInfoMergeTask(dialogs).execute(env)
    }

    private fun mergeHistoryMeta(env: ImEnvironment) {
        val storageManager = env.storageManager
        val storage = storageManager.dialogsStorage.historyStorageManager
        val currentHistoryMeta = storage.meta(filter)
        val phaseId = storageManager.systemStorage.getPhase()
        // Without force, a filter that has no stored meta yet is left untouched.
        if (currentHistoryMeta == null && !force) {
            return
        }

        // Example: stored oldestWeight 100 and startWeight 80 means the stored history already
        // ends below this page, so without force the meta is kept.
        if (currentHistoryMeta != null && currentHistoryMeta.oldestWeight > startWeight && !force) {
            return
        }

        // Example: stored oldestWeight 50 and endWeight 60 means the stored meta already reaches
        // further down than this page, so it is kept unless forceEnd is set.
        if (currentHistoryMeta != null && currentHistoryMeta.oldestWeight < endWeight && !forceEnd) {
            return
        }

        val newHistoryMetas = ArrayList<DialogsHistoryMetaStorageModel>()

        val newHistoryMeta =
            DialogsHistoryMetaStorageModel(filter, endWeight, forceEnd, phaseId)
        // This relies on equals, so a meta identical to the stored one is not saved again.
        val isNewHistoryMetaCreated = newHistoryMeta != currentHistoryMeta
        if (isNewHistoryMetaCreated) newHistoryMetas.add(newHistoryMeta)

        if (filter == DialogsFilter.MAIN) {
            val additionalFilters = listOf(
                DialogsFilter.UNREAD
            )
            additionalFilters
                .forEach { additionalFilter ->
                    val additionalMeta = storage.meta(additionalFilter)
                    // UNREAD gets a copy if the new meta is fullyFetched, or UNREAD has no meta,
                    // or UNREAD is not fullyFetched and its oldestWeight lies above the new one
                    // (for example 300 against 200).
                    val isNotFull =
                        newHistoryMeta.fullyFetched || (additionalMeta == null || (!additionalMeta.fullyFetched && additionalMeta.oldestWeight > newHistoryMeta.oldestWeight))
                    if (isNotFull) {
                        newHistoryMetas += newHistoryMeta.copy(filter = additionalFilter)
                    }
                }
        }
        // The list can be empty when the meta is unchanged and UNREAD needs no copy.
        storage.save(newHistoryMetas)
    }

    private fun trimOldHistory(env: ImEnvironment) {
        val historyStorage = env.storageManager.dialogsStorage.historyStorageManager
        val visibleDialogIds = IntArrayList(dialogs.size).apply {
            ensureCapacity(dialogs.size)
            dialogs.forEach { add(it.id) }
        }
        // Only entries with a positive msgVkId are kept, so only dialogs whose last entry carries
        // a server message id are considered for trimming.
        val historyEntries = historyStorage.history(startWeight = startWeight, filter = filter, direction = Direction.BEFORE, endWeight = endWeight)
            .filter { it.msgVkId > 0 }
        val historyDialogIds = IntArrayList(historyEntries.size).apply {
            ensureCapacity(historyEntries.size)
            historyEntries.forEach {
                add(it.dialogId)
            }
        }
        // Example: storage holds dialogs {1, 2, 3} in this range and the page has {1, 3}, so only
        // dialog 2 is trimmed.
        historyDialogIds.removeAll(visibleDialogIds)
        val tillWeight = Weight.min()
        historyDialogIds.forEach {
            // This deletes everything from endWeight down to Weight.min() in each dropped dialog.
            MsgDeleteMergeTask(MsgRangeArgs.of(dialogId = it, fromWeight = endWeight, tillWeight = tillWeight))
                .execute(env)
        }
    }
}
