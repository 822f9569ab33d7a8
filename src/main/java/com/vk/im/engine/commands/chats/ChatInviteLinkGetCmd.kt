/*
 * Asks the server for the link first and reads the chat from the cache afterwards, through a
 * nested command run directly with this one as cause. A failed server call ends the command before
 * the cache is read.
 */
package com.vk.im.engine.commands.chats

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.chats.ChatInviteLink
import com.vk.im.engine.models.dialogs.Dialog
import org.json.JSONObject

/**
 * The invite link of the chat [dialogId] (messages.getInviteLink), with the chat as stored;
 * [reset] asks for a new link, after which the old one no longer lets anyone in.
 */
class ChatInviteLinkGetCmd(
    private val dialogId: Int,
    private val reset: Boolean,
    private val awaitNetwork: Boolean
) : BaseImEngineCmd<ChatInviteLink>() {

    override fun onExecute(env: ImEnvironment): ChatInviteLink {
        // reset is sent as 1 or 0.
        val call = MethodCall.Builder()
            .method("messages.getInviteLink")
            .args("peer_id", dialogId)
            .args("reset", if (reset) 1 else 0)
            .awaitNetwork(awaitNetwork)
            .build()
        val link = env.apiManager.execute(call, object : VKApiResponseParser<String> {
            // Reads response.link; a missing key throws a JSONException.
            override fun parse(response: String): String = JSONObject(response).getJSONObject("response").getString("link")
        })
        // When the cache holds no such dialog, a new Dialog with only its id set is used instead,
        // so the result always carries a dialog.
        val dialog = env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE)).getValue(dialogId) ?: Dialog().also { it.id = dialogId }
        return ChatInviteLink(dialog, link)
    }

    override fun toString() = "ChatInviteLinkGetCmd(dialogId=$dialogId, reset=$reset)"
}
