/*
 * Fetches a chat's members in one call and pairs them with the profiles parsed from the same
 * reply.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.DialogMemberParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.conversations.ChatInfo
import org.json.JSONObject

/** The members of a chat (messages.getConversationMembers), with their profiles when extended. */
class MessagesGetConversationMembersApiCmd(
    private val dialogId: Int,
    private val extended: Boolean
) : ApiCommand<ChatInfo>() {

    override fun onExecute(manager: VKApiManager): ChatInfo {
        // fields is sent even when extended is false, and extended goes as a boolean argument.
        val call = MethodCall.Builder()
            .method("messages.getConversationMembers")
            .args("peer_id", dialogId)
            .args("extended", extended)
            .args("fields", ApiFields.userFields)
            .build()
        return manager.execute(call, object : VKApiResponseParser<ChatInfo> {
            override fun parse(response: String): ChatInfo {
                val json = JSONObject(response).getJSONObject("response")
                // Members come from the items array, which must be present or getJSONArray throws.
                // Profiles are parsed from the whole response object.
                return ChatInfo(DialogMemberParser.parseMembers(json.getJSONArray("items")), ProfilesParser.parseProfiles(json))
            }
        })
    }
}
