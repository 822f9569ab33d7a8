/*
 * Changes the request status of one or more dialogs in local storage, queues one background job
 * per dialog to carry each change to the server, and posts one change event per dialog. onExecute
 * first cancels older status jobs for the same dialogs, reads the old entries before overwriting
 * them, and finally returns the number of request dialogs counted from the cache. With an empty id
 * collection nothing is changed and only that count is returned.
 */
package com.vk.im.engine.commands.requests

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgRequestChangedEvent
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.jobs.requests.MsgRequestChangeStatusJob
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf

class MsgRequestStatusChangeCmd(
        val dialogIds: IntCollection,
        val status: MsgRequestStatus,
        private val changerTag: Any?) : BaseImEngineCmd<Int>() {

    /**
     * Wraps a single dialog id into a one-element list.
     */
    constructor(dialogId: Int, status: MsgRequestStatus, changerTag: Any? = null) :
            this(intListOf(dialogId), status, changerTag)

    private fun countRequests(env: ImEnvironment): Int {
        // Counts dialogs under the REQUESTS filter from the cache only, through a nested command;
        // a null value becomes 0.
        return env.submitCommandDirect(this, DialogsCountGetCmd(DialogsFilter.REQUESTS, Source.CACHE)).value ?: 0
    }

    override fun onExecute(env: ImEnvironment): Int {
        if (dialogIds.isEmpty()) {
            return countRequests(env)
        }

        // Cancels queued status jobs for these dialogs, so an older change cannot reach the server
        // after this one.
        env.jobManager.cancel("change msg request status") {
            it is MsgRequestChangeStatusJob && dialogIds.contains(it.dialogId)
        }

        val entries = env.storageManager.dialogsStorage.entryStorageManager
        // The old entries must be read before the update, otherwise the events would report the
        // new status as the old one.
        val oldStatuses = entries.getByIds(dialogIds)
        entries.updateRequestStatus(dialogIds, status)

        dialogIds.forEach {
            val job = MsgRequestChangeStatusJob(it, status)
            env.jobManager.submit(job)
        }

        dialogIds.forEach {
            // A pending status, if set, is reported as the previous value in place of the stored
            // status; a dialog without an entry reports null.
            val old = oldStatuses.get(it)?.let { d -> d.msgRequestStatusPending ?: d.msgRequestStatus }
            env.postEvent(changerTag, OnMsgRequestChangedEvent(changerTag, it, old, status))
        }

        return countRequests(env)
    }

    /**
     * Shares its queue with MsgRequestStatusChangeForAllCmd.
     */
    override fun getQueueName(): String {
        return QueueNames.msgRequestChangeStatusCmdQueue()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is MsgRequestStatusChangeCmd &&
                this.dialogIds == other.dialogIds &&
                this.status == other.status &&
                this.changerTag == other.changerTag
    }

    override fun hashCode(): Int {
        var result = dialogIds.hashCode()
        result = 31 * result + status.hashCode()
        // A null changerTag hashes to 0 through Kotlin's hashCode on Any?.
        result = 31 * result + changerTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "MsgRequestStatusChangeCmd(dialogIds=$dialogIds, status=$status, changerTag=$changerTag)"
    }

}
