/*
 * Fetches messages by server id in requests of at most 100 ids each and merges every reply into
 * one map.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONObject

/**
 * Messages by their server ids (messages.getById), keyed by that id; an id the server doesn't give
 * back (deleted, not ours) is absent. No ids, no call.
 */
class MessagesGetByIdApiCmd(
    private val ids: IntCollection,
    private val awaitNetwork: Boolean,
    private val lang: String
) : ApiCommand<SparseArray<Msg>>() {

    override fun onExecute(manager: VKApiManager): SparseArray<Msg> {
        val result = SparseArray<Msg>()
        if (ids.isEmpty()) return result
        // 250 ids make three requests in turn, of 100, 100 and 50 ids. If one throws, the whole
        // command throws and the earlier results are lost.
        for (chunk in ids.toList().chunked(100)) {
            // An empty lang is passed as null.
            val call = MethodCall.Builder()
                .method("messages.getById")
                .args("message_ids", chunk.joinToString(","))
                .args("lang", lang.ifEmpty { null })
                .awaitNetwork(awaitNetwork)
                .build()
            val msgs = manager.execute(call, object : VKApiResponseParser<List<Msg>> {
                override fun parse(response: String) =
                    MsgApiParser.parseMessages(JSONObject(response).getJSONObject("response").getJSONArray("items"))
            })
            // Keyed by each message's own vkId; if an id comes back twice, the later one wins.
            msgs.forEach { result.put(it.vkId, it) }
        }
        return result
    }
}
