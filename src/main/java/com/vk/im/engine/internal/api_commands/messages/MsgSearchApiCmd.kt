/*
 * Runs one of two searches depending on searchMode: PEERS goes to messages.searchConversations for
 * dialogs, and any other mode goes to messages.search for messages and their dialogs. Both ask for
 * limit + 1 results and parse them through MsgSearchParser into local lists and one shared
 * ProfilesSimpleInfo. The results are then cut back to limit, and the command reports whether the
 * cut removed anything. The private parser helper adapts those list-filling functions to the
 * VKApiResponseParser the manager expects.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.MsgSearchParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg

/**
 * Searches messages (messages.search, with their dialogs) or dialogs by their names
 * (messages.searchConversations). One more than [limit] is asked, to tell whether the result is
 * complete.
 */
class MsgSearchApiCmd(
    val query: String,
    val searchMode: SearchMode,
    val limit: Int,
    val offset: Int = 0,
    val beforeDate: Long = 0,
    val peerId: Int = 0,
    val awaitNetwork: Boolean = false,
    val lang: String = ""
) : ApiCommand<MsgSearchApiCmd.Result>() {

    /**
     * The dialogs list holds the found dialogs in PEERS mode and the messages' dialogs otherwise,
     * so it always repeats either dialogInfos or extraDialogInfos.
     */
    class Result(
        val msgs: List<Msg>,
        val dialogs: List<DialogApiModel>,
        val profiles: ProfilesSimpleInfo,
        /** The dialogs found by name. */
        val dialogInfos: List<DialogApiModel>,
        /** The dialogs of the messages found. */
        val extraDialogInfos: List<DialogApiModel>,
        val fullResultForMsgs: Boolean,
        val fullResultForPeers: Boolean
    )

    override fun onExecute(manager: VKApiManager): Result {
        val profiles = ProfilesSimpleInfo()
        return if (searchMode == SearchMode.PEERS) {
            val dialogs = ArrayList<DialogApiModel>()
            val call = MethodCall.Builder()
                .method("messages.searchConversations")
                .args("q", query)
                .args("count", limit + 1)
                .args("extended", true)
                .args("fields", ApiFields.userFields)
                .args("lang", lang.ifEmpty { null })
                .awaitNetwork(awaitNetwork)
                .build()
            manager.execute(call, parser { MsgSearchParser.parseDialogs(it, dialogs, profiles) })
            // With limit 20 and 21 dialogs back, full is false and the page holds 20.
            val full = dialogs.size <= limit
            val page = dialogs.take(limit)
            // No messages are searched here, so the message side is reported as complete.
            Result(emptyList(), page, profiles, page, emptyList(), true, full)
        } else {
            val msgs = ArrayList<Msg>()
            val dialogs = ArrayList<DialogApiModel>()
            // peerId 0 is sent as null. beforeDate is in milliseconds and goes out in seconds, so
            // 5000 becomes 5; zero or a negative value is sent as null.
            val call = MethodCall.Builder()
                .method("messages.search")
                .args("q", query)
                .args("peer_id", peerId.takeIf { it != 0 })
                .args("date", beforeDate.takeIf { it > 0 }?.let { it / 1000 })
                .args("offset", offset)
                .args("count", limit + 1)
                .args("extended", true)
                .args("fields", ApiFields.userFields)
                .args("lang", lang.ifEmpty { null })
                .awaitNetwork(awaitNetwork)
                .build()
            manager.execute(call, parser { MsgSearchParser.parseMessagesAndDialogs(it, msgs, dialogs, profiles) })
            val full = msgs.size <= limit
            // Only the messages are trimmed to limit; the dialogs list is passed on whole.
            Result(msgs.take(limit), dialogs, profiles, emptyList(), dialogs, full, true)
        }
    }

    /**
     * The lambda writes into the lists it captures, so the parsed value is Unit.
     */
    private fun parser(parse: (String) -> Unit) = object : VKApiResponseParser<Unit> {
        override fun parse(response: String) = parse(response)
    }
}
