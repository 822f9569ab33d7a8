/*
 * Runs messages.getChatPreview with extended set to 1 and parses the whole result in one anonymous
 * parser. Member ids arrive signed, users are read through UserApiParser, and groups are read one
 * object at a time through GroupApiParser. Optional keys fall back to empty lists, zeros, false
 * and an empty title, so only the response and preview objects are required.
 */
package com.vk.im.engine.commands.chats

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_parsers.AttachApiParser
import com.vk.im.engine.internal.api_parsers.GroupApiParser
import com.vk.im.engine.internal.api_parsers.UserApiParser
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.chats.ChatPreview
import org.json.JSONObject

/**
 * What an invite link leads to (messages.getChatPreview): the chat's preview with its members'
 * profiles, and whether the user is in the chat already.
 */
class ChatPreviewGetCmd(private val link: String) : BaseImEngineCmd<ChatPreviewGetCmd.Result>() {

    class Result(val preview: ChatPreview, val isMember: Boolean)

    override fun onExecute(env: ImEnvironment): Result {
        val call = MethodCall.Builder()
            .method("messages.getChatPreview")
            .args("link", link)
            .args("extended", 1)
            .awaitNetwork(true)
            .build()
        return env.apiManager.execute(call, object : VKApiResponseParser<Result> {
            override fun parse(response: String): Result {
                val json = JSONObject(response).getJSONObject("response")
                val preview = json.getJSONObject("preview")
                val members = preview.optJSONArray("members")
                // A missing members array gives an empty list; the !! runs only when the array
                // exists, since the range is empty otherwise.
                val memberList = (0 until (members?.length() ?: 0)).map {
                    val id = members!!.getInt(it)
                    // Negative ids are groups: -42 becomes a group member with id 42, while 42
                    // becomes a user with id 42.
                    if (id < 0) Member(MemberType.GROUP, -id) else Member(MemberType.USER, id)
                }
                val users = json.optJSONArray("profiles")?.let { UserApiParser.parseUsers(it) } ?: emptyList()
                val groupsJson = json.optJSONArray("groups")
                // groupsJson!! is reached only when the range is not empty, so a missing groups
                // array gives no groups.
                val groups = (0 until (groupsJson?.length() ?: 0)).map { GroupApiParser.parseGroup(groupsJson!!.getJSONObject(it)) }
                val photo = preview.optJSONObject("photo")
                // members_count falls back to the number of parsed member ids when it is absent,
                // and local_id becomes chatId.
                val chat = ChatPreview(
                    title = preview.optString("title", ""),
                    avatar = AttachApiParser.parseSizes(photo?.optJSONArray("sizes")),
                    adminId = preview.optInt("admin_id", 0),
                    chatId = preview.optInt("local_id", 0),
                    isChannel = preview.optBoolean("is_channel", false),
                    isCasperChat = preview.optBoolean("is_casper", false),
                    membersCount = preview.optInt("members_count", memberList.size),
                    membersList = memberList,
                    users = users,
                    groups = groups
                )
                // is_member counts as false when it is absent.
                return Result(chat, preview.optBoolean("is_member", false))
            }
        })
    }

    override fun toString() = "ChatPreviewGetCmd(link=$link)"
}
