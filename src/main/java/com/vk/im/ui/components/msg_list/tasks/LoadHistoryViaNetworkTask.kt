/*
 * Loads or refreshes message history from the network as a UI task whose result may be null. With
 * loadMore it fetches the next page in the given direction and appends it. Without loadMore it
 * re-requests history sized by the count of expired messages, capped at 200, and skips the request
 * when nothing is loaded yet. The command result is passed to setResult on ImExecutors.scheduler
 * unless a cancel or failure has already set the failed flag. Every outcome calls
 * onNetworkLoadDone, and a load-more task also calls onLoadMoreDone on success and on cancel.
 */
package com.vk.im.ui.components.msg_list.tasks

import android.annotation.SuppressLint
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

/**
 * Loads history from the network.
 */
internal class LoadHistoryViaNetworkTask(
    private val component: MsgListComponent,
    private val sinceWeight: Weight,
    private val direction: Direction,
    private val loadMore: Boolean
) : UiQueueTask<LoadHistoryModel?>() {

    /**
     * Set by onCancel and onFailure; a command result that arrives after that is dropped instead
     * of being set.
     */
    private var failed = false

    @SuppressLint("CheckResult")
    override fun execute() {
        val history = component.stateHistory

        if (loadMore.not() && history.hasLoadedHistory().not()) {
            // Nothing to refresh while no history has been loaded
            setResult(null)
            return
        }

        if (loadMore) {
            history.state = StateHistory.State.MORE
        }
        history.pendingScroll = true

        val env = component.imEngine
        // The result goes through setResult here rather than through subscribeToUiQueue, so it can
        // be filtered by the failed flag.
        env.submitSingle(
            this,
            LoadOrRefreshHistoryCmd(
                dialogId = component.dialogId,
                sinceWeight = sinceWeight,
                direction = direction,
                limit = computeLimit(),
                oldHistory = history.history.copy(),
                oldEntryList = history.adapterEntries?.copy() ?: AdapterEntryList(),
                           append = loadMore,
                source = Source.NETWORK,
                readTill = history.topOffset,
                tag = component.getChangerTag())
        ).subscribeOn(ImExecutors.scheduler)
            .subscribe(
                { model -> if (!failed) setResult(model) },
                { error -> setResultError(error) }
            )
    }

    override fun onSuccess(model: LoadHistoryModel?) {
        // A null model comes only from the early exit in execute, when there was nothing to
        // refresh.
        val history = model ?: return

        val vc = component.vc
        // Read before the state is replaced, so the redraw can restore the position the user was
        // viewing.
        val oldScrollParams = vc?.scrollParams

        component.stateHistory.history = history.history
        component.stateHistory.mergeProfiles(history.newProfiles)
        component.stateHistory.adapterEntries = history.entryList

        if (loadMore) {
            component.onLoadMoreDone(
                cause = this
            )
        }
        component.onNetworkLoadDone(
            cause = this
        )
        component.updateMsgList(
            task = this,
            scrollParams = oldScrollParams,
            force = false,
            diffResult = history.diff
        )
    }

    override fun onCancel() {
        failed = true
        if (loadMore) {
            component.onLoadMoreDone(
                cause = this
            )
        }
        component.onNetworkLoadDone(
            cause = this
        )
    }

    override fun onFailure(e: Throwable) {
        failed = true
        MsgListComponent.log.exception(e)

        component.onNetworkLoadDone(
            cause = withCause(this, e)
        )

        val vc = component.vc
        vc?.showError(e)
    }

    fun isSticky(): Boolean = false

    override fun toString(): String {
        return "LoadHistoryViaNetworkTask(sinceWeight=$sinceWeight, direction=$direction, loadMore=$loadMore)"
    }

    /**
     * For example, with 350 expired messages a refresh asks for min(350, 200) = 200. A load-more
     * always uses the configured page size.
     */
    private fun computeLimit(): Int = if(loadMore)  component.config.loadLimit
        else Math.min(component.stateHistory.history.expired.size(), 200)
}
