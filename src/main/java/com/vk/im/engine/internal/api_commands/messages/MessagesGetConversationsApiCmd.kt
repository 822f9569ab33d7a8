/*
 * Requests one page of dialogs in a single call. Each reply item is split into a dialog and, when
 * present, its last message, all parsed against the profiles of the same reply.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.ConversationParser
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.messages.Msg
import org.json.JSONObject

/**
 * One page of the dialog list (messages.getConversations), newest first: the dialogs older than the
 * message [startMsgVkId] (0: from the newest), with their last messages and profiles.
 */
class MessagesGetConversationsApiCmd(
    private val filter: DialogsFilter,
    private val startMsgVkId: Int,
    private val limit: Int,
    private val awaitNetwork: Boolean = false
) : ApiCommand<MessagesGetConversationsApiCmd.Response>() {

    class Response(
        val dialogs: List<DialogApiModel>,
        val lastMsgs: List<Msg>,
        val profiles: ProfilesSimpleInfo,
        val count: Int,
        /** Nothing older stands on the server. */
        val isEnd: Boolean
    )

    override fun onExecute(manager: VKApiManager): Response {
        /**
         * start_message_id is sent only for a positive id, together with offset 1, so the page
         * begins after that message. For 500 and limit 20 the call has start_message_id=500,
         * offset=1 and count=20; for 0 there is no start id and offset is 0.
         */
        val call = MethodCall.Builder()
            .method("messages.getConversations")
            .args("filter", when (filter) {
                // Any filter not named in these cases is sent as all.
                DialogsFilter.UNREAD -> "unread"
                DialogsFilter.REQUESTS -> "message_request"
                DialogsFilter.BUSINESS_NOTIFY -> "business_notify"
                else -> "all"
            })
            .args("start_message_id", if (startMsgVkId > 0) startMsgVkId else null)
            .args("offset", if (startMsgVkId > 0) 1 else 0)
            .args("count", limit)
            .args("extended", true)
            .args("fields", ApiFields.userFields)
            .awaitNetwork(awaitNetwork)
            .build()
        return manager.execute(call, object : VKApiResponseParser<Response> {
            override fun parse(response: String): Response {
                val json = JSONObject(response).getJSONObject("response")
                val info = ProfilesParser.parseProfiles(json)
                val items = json.getJSONArray("items")
                val dialogs = ArrayList<DialogApiModel>(items.length())
                val msgs = ArrayList<Msg>(items.length())
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    // Each item must have a conversation object, or parsing throws.
                    dialogs.add(ConversationParser.parseConversation(item.getJSONObject("conversation"), info))
                    // A dialog without last_message adds nothing to msgs, so the two lists can
                    // differ in length and don't match by index.
                    item.optJSONObject("last_message")?.let { msgs.add(MsgApiParser.parseMsg(it)) }
                }
                // count is 0 when absent. isEnd depends only on page size: with limit 20, a page
                // of 13 items gives true, and a page of 20 gives false even if nothing older
                // exists.
                return Response(dialogs, msgs, info, json.optInt("count"), items.length() < limit)
            }
        })
    }
}
