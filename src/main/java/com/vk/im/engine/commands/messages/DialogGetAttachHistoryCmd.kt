/*
 * Fetches one page of a dialog's attachment history for a single media type. It wraps the
 * constructor fields into a MessagesGetHistoryAttachmentsApiCmd, runs it through the environment's
 * API manager and returns the server response unchanged.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryAttachmentsApiCmd
import com.vk.im.engine.models.attaches.HistoryAttachesResponse
import com.vk.im.engine.models.attaches.MediaType

class DialogGetAttachHistoryCmd(
        private val dialogId: Int,
        private val mediaType: MediaType,
        private val startFrom: String?,
        private val limit: Int
) : BaseImEngineCmd<HistoryAttachesResponse>() {

    public override fun onExecute(env: ImEnvironment): HistoryAttachesResponse {
        val cmd = MessagesGetHistoryAttachmentsApiCmd(dialogId, mediaType, limit, true, startFrom)

        return env.apiManager.execute(cmd)
    }

    /**
     * Two commands are equal only when they have the exact same class and all four fields match,
     * where a null startFrom matches only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as DialogGetAttachHistoryCmd

        if (dialogId != other.dialogId) return false
        if (mediaType != other.mediaType) return false
        if (startFrom != other.startFrom) return false
        if (limit != other.limit) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + (startFrom?.hashCode() ?: 0)
        result = 31 * result + limit
        return result
    }

    /**
     * Only dialogId and startFrom are printed, so commands that differ only in mediaType or limit
     * look the same in logs.
     */
    override fun toString(): String = "DialogGetAttachHistoryCmd(dialogId=$dialogId, startFrom=$startFrom)"
}
