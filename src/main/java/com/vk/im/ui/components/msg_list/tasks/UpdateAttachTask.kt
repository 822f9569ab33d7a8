/*
 * Puts an updated attach into the message that holds it and refreshes the list. execute snapshots
 * the history, entries and topOffset. Then, on the engine's scheduler, it finds the first message
 * whose user content has an attach with the same local id and swaps the attach on a copy of that
 * message. It rebuilds the entry list and diffs it against the snapshot, and the result is
 * observed on the main thread through the UI queue.
 */
package com.vk.im.ui.components.msg_list.tasks

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.core.util.Optional
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.k.LoadHistoryModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeToUiQueue
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

internal class UpdateAttachTask(
    private val component: MsgListComponent,
    val attach: Attach) : UiQueueTask<Optional<LoadHistoryModel>>() {

    private var disposable: Disposable? = null

    /**
     * Profiles are not merged, since the model carries an empty ProfilesInfo; an empty Optional
     * leaves the list untouched.
     */
    override fun onSuccess(o: Optional<LoadHistoryModel>) {
        val m = o.get()
        if (m != null) {
            component.stateHistory.history.replaceWith(m.history)
            component.stateHistory.adapterEntries = m.entryList
            component.updateMsgList(this, component.vc?.scrollParams, diffResult = m.diff)
        }
    }

    override fun onFailure(e: Throwable) {
        component.vc?.showError(e)
    }

    override fun onCancel() {
        disposable?.dispose()
        // Nulled so the finished subscription is no longer referenced.
        disposable = null
    }

    override fun execute() {
        val oldMergedHistory = component.stateHistory.history.copy()
        val oldEntryLists = component.stateHistory.adapterEntries?.copy() ?: AdapterEntryList()
        val readTill = component.stateHistory.topOffset

        // the callable gives the result, which goes to the queue
        disposable = Single.fromCallable {
            // The message is the one that holds the attach (by the attach's local id).
            val index = oldMergedHistory.list.indexOfFirst { (it as? WithUserContent)?.findAttach(attach.localId) != null }
            // No shown message holds the attach, so onSuccess gets nothing to apply.
            if (index < 0) {
                return@fromCallable Optional.empty<LoadHistoryModel>()
            }

            // History and message are both copied before the edit, and the copy is written back at
            // the same index.
            val newMergedHistory = oldMergedHistory.copy()
            val copyMsg = newMergedHistory.list[index].copy()
            (copyMsg as WithUserContent).replaceAttach(attach, true) // копируем аттачи в сообщении
            newMergedHistory.list[index] = copyMsg

            // readTill is the topOffset captured in execute.
            val adapterEntryList = AdapterEntryList.fromHistory(newMergedHistory, readTill)
            val diff = DiffUtil.calculateDiff(AdapterEntryDiffCallback(oldEntryLists, adapterEntryList))
            Optional.ofNullable(LoadHistoryModel(newMergedHistory, ProfilesInfo(), adapterEntryList, diff))
        }
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeToUiQueue(this)
    }

    override fun toString(): String {
        return "UpdateAttachTask()"
    }

}
