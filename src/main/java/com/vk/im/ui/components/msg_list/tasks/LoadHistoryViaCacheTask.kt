/*
 * Loads another page of message history from the local cache as a queued UI task. execute marks
 * the history state as MORE and submits LoadOrRefreshHistoryCmd with copies of the current history
 * and entries, with append set and the source fixed to CACHE. It keeps the returned Disposable. On
 * success the task stores the new history, profiles and entries and redraws with the diff at the
 * previous scroll position. Cancellation disposes the request, and failure logs the error and
 * shows it. Every outcome ends with onLoadMoreDone.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.causation.withCause
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.StateHistory
import com.vk.im.ui.components.msg_list.k.LoadHistoryModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeToUiQueue
import io.reactivex.disposables.Disposable

internal class LoadHistoryViaCacheTask(
    private val component: MsgListComponent,
    private val sinceWeight: Weight,
    private val direction: Direction
) : UiQueueTask<LoadHistoryModel>() {

    companion object {
        private val LOGGER = MsgListComponent.log
    }

    /**
     * Held so that onCancel can stop the running command; it is null until execute has run.
     */
    private var disposable: Disposable? = null

    override fun execute() {
        val history = component.stateHistory

        // Set before the command is submitted; each of onSuccess, onCancel and onFailure later
        // calls onLoadMoreDone.
        history.state = StateHistory.State.MORE

        val env = component.imEngine
        disposable = env.submitSingle(
            this,
            LoadOrRefreshHistoryCmd(
                dialogId = component.dialogId,
                sinceWeight = sinceWeight,
                direction = direction,
                limit = component.config.loadLimit,
                oldHistory = history.history.copy(),
                oldEntryList = history.adapterEntries?.copy() ?: AdapterEntryList(),
                           append = true,
                source = Source.CACHE,
                readTill = history.topOffset,
                tag = component.getChangerTag())
        ).subscribeOn(ImExecutors.scheduler)
            .subscribeToUiQueue(this)
    }

    override fun onSuccess(model: LoadHistoryModel) {
        val history = component.stateHistory

        val vc = component.vc
        // Read before the state is replaced, so the redraw can keep the user at the same spot
        // while entries are added above or below.
        val oldScrollParams = vc?.scrollParams

        // History, profiles and entries are all set before onLoadMoreDone and updateMsgList, so
        // both see the merged page.
        history.history = model.history
        history.mergeProfiles(model.newProfiles)
        history.adapterEntries = model.entryList

        component.onLoadMoreDone(
            cause = this
        )
        component.updateMsgList(
            task = this,
            scrollParams = oldScrollParams,
            force = false,
            diffResult = model.diff
        )
    }

    override fun onCancel() {
        disposable?.dispose()
        component.onLoadMoreDone(
            cause = this
        )
    }

    /**
     * The error travels with the task through withCause, so onLoadMoreDone receives the failure as
     * its cause.
     */
    override fun onFailure(e: Throwable) {
        LOGGER.exception(e)

        val vc = component.vc
        vc?.showError(e)

        component.onLoadMoreDone(
            cause = withCause(this, e)
        )
    }

    fun isSticky(): Boolean = false

    override fun toString(): String {
        return "LoadHistoryViaCacheTask(sinceWeight=$sinceWeight, direction=$direction)"
    }
}
