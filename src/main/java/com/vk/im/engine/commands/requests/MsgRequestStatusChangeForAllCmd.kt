/*
 * Applies a status to all message request dialogs at once, choosing between a local, optimistic
 * path and a server-side reject-all request. It reads the first page of request dialogs from the
 * cache; if that page is fresh and has nothing before or after it, its ids go to
 * MsgRequestStatusChangeCmd, which updates storage and queues per-dialog jobs. Otherwise it waits
 * until storage reports no pending rejects and then submits a single reject-all API command. Every
 * run first records a tracking event describing the cache state that chose the path.
 */
package com.vk.im.engine.commands.requests

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetCmd
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.api_commands.messages.MessagesRejectAllMessageRequestApiCmd
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

class MsgRequestStatusChangeForAllCmd(
        private val status: MsgRequestStatus,
        private val awaitNetwork: Boolean = false,
        private val changerTag: Any? = null
) : BaseImEngineCmd<Unit>() {

    /**
     * Snapshot of the cache that both picks the path and fills the tracking event; dialogIds is
     * empty unless optimistic is true.
     */
    private class RejectAllState(
            val optimistic: Boolean,
            val dialogIds: IntCollection,
            val count: Int,
            val hasExpired: Boolean,
            val historyNotFull: Boolean
    )

    private fun sendStatusChange(env: ImEnvironment, dialogIds: IntCollection) {
        /**
         * Runs the per-dialog command nested in this one, with the same status and changerTag.
         */
        env.submitCommandDirect(this, MsgRequestStatusChangeCmd(dialogIds, status, changerTag))
    }

    /**
     * count_of_requests_in_cache is the number of entries with PENDING status, not the size of the
     * loaded page.
     */
    private fun trackRejectAll(state: RejectAllState) {
        val event = Event.builder()
                .name("IM.MSG_REQUESTS.REJECT_ALL")
                .addParam("optimistic", state.optimistic)
                .addParam("count_of_requests_in_cache", state.count)
                .addParam("has_expired", state.hasExpired)
                .addParam("history_not_full", state.historyNotFull)
                .build()
        VkTracker.track(event)
    }

    private fun collectRejectState(env: ImEnvironment): RejectAllState {
        // Loads at most 10 request dialogs from the newest weight downward, from the cache only
        // and without waiting for the network.
        val history = env.submitCommandDirect(this, DialogsHistoryGetCmd(
                DialogsHistoryGetArgs(sinceWeight = Weight.max(), filter = DialogsFilter.REQUESTS, limit = 10,
                        source = Source.CACHE, isAwaitNetwork = false, changerTag = null)))

        val hasExpired = history.hasExpired()
        // More data before or after the page means the cache holds only part of the request list,
        // so a local update would miss dialogs.
        val historyNotFull = history.hasBefore() || history.hasAfter()
        // Example: a fresh page with nothing before or after gives optimistic = true and its ids;
        // an expired page gives optimistic = false and an empty id list.
        val optimistic = !hasExpired && !historyNotFull
        val dialogIds = if (optimistic) history.dialogIds else intListOf()
        val count = env.storageManager.dialogsStorage.entryStorageManager.countByStatus(MsgRequestStatus.PENDING)

        return RejectAllState(optimistic, dialogIds, count, hasExpired, historyNotFull)
    }

    private fun rejectAllOnServer(env: ImEnvironment) {
        // Polls every 500 ms, blocking this command's thread, so the reject-all request is
        // submitted only after storage reports no pending rejects.
        while (env.storageManager.dialogsStorage.entryStorageManager.hasPendingRejects()) {
            Thread.sleep(500)
        }

        // The API command runs synchronously only when awaitNetwork is true.
        val cmd = MessagesRejectAllMessageRequestApiCmd(sync = awaitNetwork)
        env.apiManager.submit(cmd)
    }

    override fun onExecute(env: ImEnvironment) {
        val state = collectRejectState(env)

        trackRejectAll(state)

        // The optimistic branch never calls the API; only the other branch does.
        if (state.optimistic) {
            sendStatusChange(env, state.dialogIds)
        } else if (!state.optimistic) {
            rejectAllOnServer(env)
        }
    }

    /**
     * Same queue as MsgRequestStatusChangeCmd, so commands of both types share it.
     */
    override fun getQueueName(): String {
        return QueueNames.msgRequestChangeStatusCmdQueue()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is MsgRequestStatusChangeForAllCmd &&
                this.status == other.status &&
                this.awaitNetwork == other.awaitNetwork &&
                this.changerTag == other.changerTag
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (if (awaitNetwork) 1 else 0)
        // A null changerTag hashes to 0.
        result = 31 * result + changerTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgRequestStatusChangeForAllCmd(status=$status, awaitNetwork=$awaitNetwork, changerTag=$changerTag)"
    }

}
