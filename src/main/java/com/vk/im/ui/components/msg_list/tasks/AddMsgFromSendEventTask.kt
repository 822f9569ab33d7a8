/*
 * Inserts freshly sent messages into the open message list as a queued UI task. execute snapshots
 * the current history, the entry list and the init-load flag on the main thread. It then builds a
 * new model on ImExecutors.scheduler and hands it back on the main thread through the UI queue.
 * onSuccess swaps the model into the component's state, asks for a diffed redraw scrolled to the
 * bottom, and then reports the messages to the sent-message tracker. The background build only
 * works on the copies taken before the thread switch.
 */
package com.vk.im.ui.components.msg_list.tasks

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.utils.collection.emptyIntSet
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.k.LoadHistoryModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeToUiQueue
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

internal class AddMsgFromSendEventTask(
    private val component: MsgListComponent,
    private val msgs: List<Msg>
) : UiQueueTask<LoadHistoryModel>() {

    override fun execute() {
        val oldHistory = component.stateHistory.history.copy()
        val oldEntryList = component.stateHistory.adapterEntries?.copy() ?: AdapterEntryList()
        val initLoadDone = !component.stateHistory.isInitLoading()

        // The diff is computed here, off the main thread, because DiffUtil.calculateDiff walks
        // both entry lists.
        Single.fromCallable { buildModelFor(oldHistory, oldEntryList, initLoadDone) }
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeToUiQueue(this)
    }

    private fun buildModelFor(
        history: MsgHistory,
        oldEntryList: AdapterEntryList,
        initLoadDone: Boolean
    ): LoadHistoryModel {
        // Start over with the sent messages only, unless the loaded history already ends with the latest ones
        val clearHistory = history.hasHistoryAfter || !initLoadDone
        // For example, if the loaded window has hasHistoryAfter true because the user scrolled far
        // up, the sent messages would not follow the loaded part. In that case the new history
        // holds only msgs.
        val history = if (clearHistory) {
            MsgHistory(msgs, emptyIntSet(), true, true, false, false)
        } else {
            val h = history.copy()
            h.addAfter(msgs)
            h
        }

        // The entry list takes the same branch as the history: it is rebuilt from the new history
        // when cleared, otherwise it is a copy of the old list with msgs appended. In the second
        // case the diff against oldEntryList reports only the added entries.
        val newEntryList = if (clearHistory) {
            AdapterEntryList.create(history)
        } else {
            oldEntryList.copy()
                .also { it.addMessages(msgs) }
        }


        val diffResult = DiffUtil.calculateDiff(AdapterEntryDiffCallback(oldEntryList, newEntryList))
        return LoadHistoryModel(history, ProfilesInfo(), newEntryList, diffResult)
    }

    override fun onSuccess(model: LoadHistoryModel) {
        val history = component.stateHistory
        history.history.replaceWith(model.history)
        history.adapterEntries = model.entryList
        history.topOffset = -1
        component.updateMsgList(
            task = this,
            scrollToBottom = true,
            force = false,
            diffResult = model.diff
        )
        // Called after the state and the list are updated, so the tracker hears about the messages
        // only once they are shown.
        component.sentMsgsTracker.onMsgsAdded(msgs)
    }

    fun isSticky(): Boolean = false

    override fun toString(): String {
        return "TaskAddMsgFromSendEvent(msgs=${msgs})"
    }
}
