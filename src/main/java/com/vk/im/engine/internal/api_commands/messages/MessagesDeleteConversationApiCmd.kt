/*
 * Deletes a dialog's history on the server in one call and returns the reply's last_deleted_id
 * field, or 0 when that field is absent.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import org.json.JSONObject

/** Clears a dialog's history on the server (messages.deleteConversation); gives the last deleted message id. */
class MessagesDeleteConversationApiCmd(
    private val dialogId: Int,
    private val awaitNetwork: Boolean
) : ApiCommand<Int>() {

    override fun onExecute(manager: VKApiManager): Int {
        // peer_id is the dialog id as given, and awaitNetwork goes to the call builder unchanged.
        val call = MethodCall.Builder()
            .method("messages.deleteConversation")
            .args("peer_id", dialogId)
            .awaitNetwork(awaitNetwork)
            .build()
        return manager.execute(call, object : VKApiResponseParser<Int> {
            override fun parse(response: String) =
                JSONObject(response).getJSONObject("response").optInt("last_deleted_id", 0)
        })
    }
}
