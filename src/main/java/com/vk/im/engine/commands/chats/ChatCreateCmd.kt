/*
 * Builds one messages.createChat call, runs it through the API manager, and turns the chat id the
 * server returns into a dialog id.
 */
package com.vk.im.engine.commands.chats

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.ImDialogsUtils
import org.json.JSONObject

/**
 * Creates a group chat of the user with [userIds] named [title] (messages.createChat), a
 * disappearing one when [casper]; gives the new chat's dialog id.
 */
class ChatCreateCmd(
    private val userIds: List<Int>,
    private val title: String,
    private val awaitNetwork: Boolean = true,
    private val casper: Boolean = false
) : BaseImEngineCmd<Int>() {

    override fun onExecute(env: ImEnvironment): Int {
        // The user ids are sent as one comma-joined string, for example [1, 2, 3] becomes "1,2,3";
        // an empty list sends an empty string.
        val call = MethodCall.Builder()
            .method("messages.createChat")
            .args("user_ids", userIds.joinToString(","))
            .args("title", title)
            .args("is_disappearing", casper)
            .awaitNetwork(awaitNetwork)
            .build()
        val chatId = env.apiManager.execute(call, ChatIdParser)
        // The returned chat id is mapped for PeerType.CHAT by peerIdToDialogId.
        return ImDialogsUtils.peerIdToDialogId(chatId, PeerType.CHAT)
    }

    private object ChatIdParser : VKApiResponseParser<Int> {
        /**
         * The body must hold an integer under "response"; otherwise JSONObject throws a
         * JSONException, which fails the command.
         */
        override fun parse(response: String): Int = JSONObject(response).getInt("response")
    }

    override fun toString() = "ChatCreateCmd(userIds=$userIds, title=$title)"
}
