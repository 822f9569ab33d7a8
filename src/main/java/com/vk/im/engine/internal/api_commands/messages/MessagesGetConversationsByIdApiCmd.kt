/*
 * Fetches conversations by peer id in one messages.getConversationsById request and returns them
 * in a SparseArray keyed by dialog id, together with the profiles the answer carries. The ids go
 * out as one comma-separated peer_ids argument. The response parser reads the profiles first so
 * ConversationParser can use them while building each DialogApiModel, then indexes the models by
 * their id. An empty id collection returns an empty result without building a request.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.ConversationParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.utils.collection.IntCollection
import org.json.JSONObject

/** Dialogs by id (messages.getConversationsById), keyed by dialog id; no ids, no call. */
class MessagesGetConversationsByIdApiCmd(
    private val ids: Collection<Int>,
    private val extended: Boolean,
    private val lang: String,
    private val awaitNetwork: Boolean = false
) : ApiCommand<MessagesGetConversationsByIdApiCmd.Response>() {

    /**
     * Copies the IntCollection into a list; awaitNetwork stays false.
     */
    constructor(ids: IntCollection, extended: Boolean, lang: String) : this(ids.toList(), extended, lang, false)

    class Response(val dialogs: SparseArray<DialogApiModel>, val profiles: ProfilesSimpleInfo)

    override fun onExecute(manager: VKApiManager): Response {
        if (ids.isEmpty()) return Response(SparseArray(), ProfilesSimpleInfo())
        // An empty lang is sent as null, and ids 1, 2 and 3 go out as "1,2,3".
        val call = MethodCall.Builder()
            .method("messages.getConversationsById")
            .args("peer_ids", ids.joinToString(","))
            .args("extended", extended)
            .args("lang", lang.ifEmpty { null })
            .awaitNetwork(awaitNetwork)
            .build()
        return manager.execute(call, object : VKApiResponseParser<Response> {
            override fun parse(response: String): Response {
                val json = JSONObject(response).getJSONObject("response")
                val info = ProfilesParser.parseProfiles(json)
                val items = ArrayList<DialogApiModel>()
                ConversationParser.parseConversations(json.getJSONArray("items"), info, items)
                val dialogs = SparseArray<DialogApiModel>(items.size)
                // If the same dialog id appears twice in the items, the later model replaces the
                // earlier one.
                items.forEach { dialogs.put(it.id, it) }
                return Response(dialogs, info)
            }
        })
    }
}
