/*
 * Requests one page of a dialog's attachments of a single media type and parses it with
 * HistoryAttachApiParser, which is given the media type's attach class to build. The request
 * carries the peer id, the media type's alias and the count.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.HistoryAttachApiParser
import com.vk.im.engine.models.attaches.HistoryAttachesResponse
import com.vk.im.engine.models.attaches.MediaType
import org.json.JSONObject

/**
 * One page of a dialog's attachments of one media type (messages.getHistoryAttachments), newest
 * first; [startFrom] is the cursor that the previous page gave as next_from, null for the first.
 */
class MessagesGetHistoryAttachmentsApiCmd(
    private val dialogId: Int,
    private val mediaType: MediaType,
    private val limit: Int,
    private val awaitNetwork: Boolean,
    private val startFrom: String?
) : ApiCommand<HistoryAttachesResponse>() {

    override fun onExecute(manager: VKApiManager): HistoryAttachesResponse {
        val b = MethodCall.Builder()
            .method("messages.getHistoryAttachments")
            .args("peer_id", dialogId)
            .args("media_type", mediaType.alias)
            .args("count", limit)
            .awaitNetwork(awaitNetwork)
        // Left out on the first page, when startFrom is null.
        if (startFrom != null) b.args("start_from", startFrom)
        return manager.execute(b.build(), object : VKApiResponseParser<HistoryAttachesResponse> {
            // The parser receives only the inner response object.
            override fun parse(response: String): HistoryAttachesResponse =
                HistoryAttachApiParser.parseResponse(JSONObject(response).getJSONObject("response"), mediaType.attachClass)
        })
    }
}
