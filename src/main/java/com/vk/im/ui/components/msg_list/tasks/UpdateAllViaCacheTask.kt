/*
 * Reloads the history the message list currently shows from the local cache and swaps it in,
 * keeping the scroll position. execute snapshots the history and adapter entries, then
 * loadFromCache runs on the engine's scheduler. It returns an empty Optional when nothing is shown
 * or the cache doesn't know the dialog. Otherwise it reads cached messages anchored at the last
 * shown message and diffs the rebuilt list against the snapshot. onSuccess applies a present model
 * and ignores an empty one.
 */
package com.vk.im.ui.components.msg_list.tasks

import androidx.recyclerview.widget.DiffUtil
import com.vk.core.util.Optional
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgHistoryExtGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryLoadModeSinceWeight
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.k.LoadHistoryModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeToUiQueue
import io.reactivex.Single
import io.reactivex.disposables.Disposable

internal class UpdateAllViaCacheTask(private val component: MsgListComponent) : UiQueueTask<Optional<LoadHistoryModel>>() {

    private var disposable: Disposable? = null

    override fun onSuccess(loadHistoryModelOpt: Optional<LoadHistoryModel>) {
        val loadHistoryModel = loadHistoryModelOpt.get()
        if (loadHistoryModel != null) {
            // Captured before state is replaced, so updateMsgList gets the position from before
            // the swap instead of jumping to the bottom.
            val scrollParams = component.vc?.captureScrollParams()
            component.stateHistory.history.replaceWith(loadHistoryModel.history)
            component.stateHistory.mergeProfiles(loadHistoryModel.newProfiles)
            component.stateHistory.adapterEntries = loadHistoryModel.entryList
            component.updateMsgList(this, scrollParams = scrollParams, scrollToBottom = false, diffResult = loadHistoryModel.diff)
        }
    }

    override fun onFailure(e: Throwable) {
        log.exception(e)
        val v = component.vc
        v?.showError(e)
    }

    override fun onCancel() {
        disposable?.dispose()
    }

    override fun execute() {
        val engine = component.imEngine
        val dialogId = component.dialogId
        val oldMergedHistory = component.stateHistory.history.copy()
        // With no entries yet an empty list is the diff's old side, so every new entry shows as an
        // insertion.
        val oldEntryListCopy = component.stateHistory.adapterEntries?.copy() ?: AdapterEntryList()
        // topOffset is used as readTill for the rebuilt entry list.
        disposable = loadSingle(engine, dialogId, oldMergedHistory, oldEntryListCopy, component.stateHistory.topOffset)
                .subscribeOn(ImExecutors.scheduler)
                .subscribeToUiQueue(this)
    }

    private fun loadFromCache(engine: ImEngine, dialogId: Int, oldMergedHistory: MsgHistory, oldEntryListCopy: AdapterEntryList, readTill: Int): Optional<LoadHistoryModel> {
        // попробуем обновить из кэша
        if (oldMergedHistory.isEmpty()) {
            return Optional.empty()
        }

        val oldestMsg = oldMergedHistory.last()
        val weight = oldestMsg.weight
        // At least 200, growing with the shown history: 50 shown messages read up to 200, 350
        // shown read up to 350.
        val limit = Math.max(oldMergedHistory.size(), 200)

        // проверим, что диалог вообще в кэше
        val dialogsMap = engine.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId)))
        // A dialog that the cache doesn't know has no history there: nothing is loaded.
        if (!dialogsMap.isKnown(dialogId)) {
            return Optional.empty()
        }

        // загрузим данные
        val builder = MsgHistoryGetArgs.Builder()
        builder.setDialogId(dialogId)
        builder.setMode(MsgHistoryLoadModeSinceWeight(weight, Direction.BEFORE))
        builder.setLimit(limit)
        builder.setSource(Source.CACHE)
        val cmd = MsgHistoryExtGetCmd(builder.build())
        // The extended command returns profiles along with the history, so no separate profile
        // lookup is made.
        val result = engine.submitCommandDirect(this, cmd)

        // формируем модельку
        val newAdapterEntryList = AdapterEntryList.fromHistory(result.history, readTill)
        // The new list comes from the cache result alone, not merged with the old history, so
        // onSuccess replaces the state wholesale.
        val diff = DiffUtil.calculateDiff(AdapterEntryDiffCallback(oldEntryListCopy, newAdapterEntryList))
        return Optional.ofNullable(LoadHistoryModel(result.history, result.profiles, newAdapterEntryList, diff))
    }

    private fun loadSingle(engine: ImEngine, dialogId: Int, oldMergedHistory: MsgHistory, oldEntryListCopy: AdapterEntryList, readTill: Int): Single<Optional<LoadHistoryModel>> {
        // The cache work is deferred until subscription, which execute moves to
        // ImExecutors.scheduler.
        return Single.fromCallable {
            loadFromCache(engine, dialogId, oldMergedHistory, oldEntryListCopy, readTill)
        }
    }

    override fun toString(): String {
        return "TaskUpdateAllViaCache()"
    }

    companion object {
        private val log = MsgListComponent.log
    }

}
