/*
 * Merges messages read from the engine's cache by local id into a copy of the message list's
 * history, then applies the result on the UI side. execute copies the history and adapter entries
 * and runs buildUpdate through mergeSingle on ImExecutors.scheduler. subscribeToUiQueue hands the
 * resulting model to onSuccess or the error to onFailure. onSuccess swaps the merged history,
 * profiles, entries and precomputed DiffUtil result into component state. onCancel disposes the
 * pending subscription.
 */
package com.vk.im.ui.components.msg_list.tasks

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.MsgsExt
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.log.ImLogger
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeToUiQueue
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class UpdateMsgViaCacheTask(
    private val component: MsgListComponent,
    private val msgLocalIds: IntCollection,
    private val loadNewer: Boolean
) : UiQueueTask<UpdateMsgViaCacheTask.UpdateHistoryModel?>() {
    companion object {
        @JvmField
        val log: ImLogger = MsgListComponent.log
    }

    private var disposable: Disposable? = null

    /**
     * Returns the vkId of the last message in the history that has a positive vkId and is
     * incoming, or -1 when none matches; buildUpdate uses it as topMsgId.
     */
    private fun findLastOutgoingId(history: MsgHistory): Int {
        return history.list.lastOrNull { it.vkId > 0 && it.isIncoming }?.vkId ?: -1
    }

    /**
     * Works only on the copies passed in: it replaces already stored messages in place, inserts
     * the rest, picks topMsgId and diffs the old entries against the rebuilt ones.
     */
    private fun buildUpdate(
        engine: ImEngine,
        history: MsgHistory,
        list: AdapterEntryList,
        readTill: Int,
        msgLocalIds: IntCollection
    ): UpdateHistoryModel {
        // Получаем из кэша новые сообщения
        val msgsExt = engine.submitCommandDirect(this, MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, msgLocalIds))
        // Flattens the cached map into a plain list in index order.
        val messages = msgsExt.messages.cached.let { map -> (0 until map.size()).map { map.valueAt(it) } }
        // Messages already in the history are updated in place; only new ones are added.
        val updated = messages.filter { msg ->
            val index = history.indexOfLocalId(msg.localId)
            // This is a side effect inside filter: the history copy gets the fresh message at the
            // same position, and the predicate keeps it in updated so it is later excluded from
            // insertion.
            if (index >= 0) history.list[index] = msg
            index >= 0
        }
        val msgProfiles = msgsExt.profiles

        val isCompleteHistory = history.hasHistoryAfter

        val setAsHistory = history.isEmpty()
        val prepend = !loadNewer
        val isMsgsContainIncomingMsg = messages.any { it.isIncoming }
        val isMsgsContainOutgoingMsg = messages.any { it.isOutgoing }

        val topMsgId: Int
        // New messages are inserted when the history is empty, when hasHistoryAfter is false, or
        // when loading older. For example, a non-empty history with hasHistoryAfter true and
        // loadNewer true takes the else branch, so only in-place updates apply and topMsgId stays
        // readTill.
        if (setAsHistory || !isCompleteHistory || prepend) {
            if (prepend) {
                history.addBefore(messages - updated)
            } else {
                history.addAfter(messages - updated)
            }

            // When readTill is negative and an incoming message arrived, e.g. readTill -1,
            // topMsgId becomes the vkId of the last positive-id incoming message, or -1 if there
            // is none.
            topMsgId = if (isMsgsContainIncomingMsg && readTill < 0) {
                findLastOutgoingId(history)
            } else {
                readTill
            }

            if (setAsHistory) {
                // История была пустой: сбрасываем оба признака
                history.hasHistoryAfter = false
                history.hasHistoryAfterCached = false
            }
        } else {
            topMsgId = readTill
        }

        val updatedList = AdapterEntryList.fromHistory(history, topMsgId)
        // Compares the pre-update entry copy with the rebuilt list, so the adapter can apply
        // incremental changes.
        val diff = DiffUtil.calculateDiff(AdapterEntryDiffCallback(list, updatedList))

        return UpdateHistoryModel(history, msgProfiles, updatedList, isMsgsContainOutgoingMsg, diff)
    }

    private fun mergeSingle(
        imEngine: ImEngine,
        history: MsgHistory,
        entryList: AdapterEntryList,
        readTill: Int,
        msgLocalIds: IntCollection
    ): Single<UpdateHistoryModel> {
        // fromCallable defers buildUpdate until subscription, so it runs on the scheduler chosen
        // in execute, and a thrown exception becomes the Single's error.
        return Single.fromCallable {
            buildUpdate(imEngine, history, entryList, readTill, msgLocalIds)
        }
    }

    override fun onSuccess(result: UpdateHistoryModel?) {
        val model = result
        model ?: return

        val scrollParams = component.vc?.scrollParams
        // Elvis binds tighter than ||, so this reads (isAtEnd or false) || (loadNewer &&
        // hasOutgoing): stay at the bottom, or jump there after newer messages that include an
        // outgoing one.
        val scrollToBottom = component.vc?.isAtEnd ?: false || loadNewer && model.hasOutgoing

        // Переносим изменения в адаптер через простой список
        component.stateHistory.history.replaceWith(model.history)
        component.stateHistory.mergeProfiles(model.newProfiles)
        component.stateHistory.adapterEntries = model.entryList
        component.updateMsgList(this, scrollParams, scrollToBottom, false, model.diff)
    }

    override fun onFailure(throwable: Throwable) {
        log.exception(throwable)
        // Показываем проблему в UI
        component.vc?.showError(throwable)
    }

    override fun execute() {
        val engine = component.imEngine
        val model = component.stateHistory
        if (msgLocalIds.isNotEmpty()) {
            // These copies keep the background merge away from the live history and entries; live
            // state changes only in onSuccess.
            val history = model.history.copy()
            val list = model.adapterEntries?.copy() ?: AdapterEntryList()
            disposable = mergeSingle(engine, history, list, model.topOffset, msgLocalIds).subscribeOn(ImExecutors.scheduler)
                    .subscribeToUiQueue(this)
        } else {
            // There are no ids to look up, so the result is null, and onSuccess returns on null.
            setResult(null)
        }
    }

    val isRetryable: Boolean
        get() = false

    /**
     * Disposes the subscription made in execute; it is null if execute took the empty branch or
     * has not run.
     */
    override fun onCancel() {
        disposable?.dispose()
    }

    override fun toString(): String {
        return "TaskUpdateMsgViaCache(msgLocalIds=$msgLocalIds)"
    }

    /**
     * Carries what onSuccess applies: the merged history, profiles from the cache lookup, rebuilt
     * entries, whether any message was outgoing, and the diff.
     */
    data class UpdateHistoryModel(
            val history: MsgHistory,
            val newProfiles: ProfilesInfo,
            val entryList: AdapterEntryList,
            val hasOutgoing: Boolean,
            val diff: DiffUtil.DiffResult)
}
