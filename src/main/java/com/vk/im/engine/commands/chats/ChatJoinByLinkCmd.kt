/*
 * Sends one messages.joinChatByInviteLink call that always waits for the network, reads the chat
 * id the server returns and maps it to a dialog id for PeerType.CHAT.
 */
package com.vk.im.engine.commands.chats

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.ImDialogsUtils
import org.json.JSONObject

/** The user joins the chat of an invite link (messages.joinChatByInviteLink); the chat's dialog id. */
class ChatJoinByLinkCmd(private val link: String) : BaseImEngineCmd<Int>() {

    override fun onExecute(env: ImEnvironment): Int {
        val call = MethodCall.Builder()
            .method("messages.joinChatByInviteLink")
            .args("link", link)
            .awaitNetwork(true)
            .build()
        val chatId = env.apiManager.execute(call, object : VKApiResponseParser<Int> {
            // Reads response.chat_id; a missing key throws a JSONException, which fails the
            // command.
            override fun parse(response: String): Int = JSONObject(response).getJSONObject("response").getInt("chat_id")
        })
        return ImDialogsUtils.peerIdToDialogId(chatId, PeerType.CHAT)
    }

    override fun toString() = "ChatJoinByLinkCmd(link=$link)"
}
