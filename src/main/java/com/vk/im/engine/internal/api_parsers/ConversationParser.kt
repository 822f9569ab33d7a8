/*
 * Maps conversation objects from the API into DialogApiModel: peer and type, read marks and
 * counters, push and write settings, and chat-related parts such as the pinned message, bar, chat
 * settings, keyboard and message request data. Optional parts fall back to defaults when absent. A
 * missing peer or peer id throws, and the exception is rethrown as VKApiIllegalResponseException.
 * Pinned messages go through MsgApiParser and keyboards through KeyboardApiParser, and ids become
 * members through IdApiParser.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.conversations.PushSettings
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.DialogThemeName
import com.vk.im.engine.models.dialogs.BusinessNotifyInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.PinnedMsg
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Conversations as messages.getConversations(ById) and the "conversations" of other answers give them. */
object ConversationParser {

    @JvmStatic
    fun parseConversations(array: JSONArray, info: ProfilesSimpleInfo?, out: MutableList<DialogApiModel>) {
        // Appends to out without clearing it; a malformed item throws and leaves the earlier items
        // in out.
        for (i in 0 until array.length()) out.add(parseConversation(array.getJSONObject(i), info))
    }

    @JvmStatic
    fun parseConversation(json: JSONObject, info: ProfilesSimpleInfo?): DialogApiModel = try {
        val peer = json.getJSONObject("peer")
        val id = peer.getInt("id")
        // A missing or unknown type counts as a user.
        val type = when (peer.optString("type", "user")) {
            "chat" -> PeerType.CHAT
            "group" -> PeerType.GROUP
            "email" -> PeerType.EMAIL
            else -> PeerType.USER
        }
        val push = json.optJSONObject("push_settings")
        val canWrite = json.optJSONObject("can_write")
        val pinned = json.optJSONObject("pinned_message")
        val request = json.optJSONObject("message_request_data")
        val mentions = json.optJSONArray("mentions")
        val expire = json.optJSONArray("expire_messages")
        // Sound is on unless no_sound is set. disabled_forever gives -1; otherwise disabled_until
        // turns from seconds into milliseconds (30 becomes 30000), and missing push_settings use
        // the defaults. The keyboard's author defaults to the dialog id. request_date also becomes
        // milliseconds and is 0 when absent. A missing inviter gives Member.empty(), missing
        // mentions or expire_messages give empty lists, and a missing style uses the default theme
        // key.
        DialogApiModel(
            id = id,
            type = type.typeAsInt,
            readTillInMsgVkId = json.optInt("in_read", 0),
            readTillOutMsgVkId = json.optInt("out_read", 0),
            lastMsgVkId = json.optInt("last_message_id", 0),
            countUnread = json.optInt("unread_count", 0),
            pushSettings = if (push == null) PushSettings()
            else PushSettings(!push.optBoolean("no_sound", false),
                if (push.optBoolean("disabled_forever", false)) -1L else push.optLong("disabled_until", 0) * 1000),
            writePermission = parseWritePermission(canWrite),
            canSendMoney = json.optBoolean("can_send_money", false),
            canReceiveMoney = json.optBoolean("can_receive_money", false),
            pinnedMsg = pinned?.let { parsePinnedMsg(it, id) },
            bar = json.optJSONObject("conversation_bar")?.let { parseBar(it) },
            dialogThemeId = DialogThemeName.findByKey(json.optString("style", DialogThemeName.Default.key)),
            chatSettings = json.optJSONObject("chat_settings")?.let { parseChatSettings(it) },
            keyboard = json.optJSONObject("current_keyboard")?.let { KeyboardApiParser.parseKeyboard(it, IdApiParser.parseMember(it.optInt("author_id", id))) },
            msgRequestStatus = when (request?.optString("status", "")) {
                "pending" -> MsgRequestStatus.PENDING
                "rejected" -> MsgRequestStatus.REJECTED
                // A missing request object or status counts as accepted, and so does any unknown
                // status.
                null, "" -> MsgRequestStatus.ACCEPTED
                else -> MsgRequestStatus.ACCEPTED
            },
            msgRequestDate = (request?.optLong("request_date", 0) ?: 0) * 1000,
            msgRequestInviter = request?.let { IdApiParser.parseMember(it.optInt("inviter_id", 0)) } ?: Member.empty(),
            unreadMentionMsgVkIds = if (mentions == null) emptyList() else (0 until mentions.length()).map { mentions.getInt(it) },
            expireMsgVkIds = if (expire == null) emptyList() else (0 until expire.length()).map { expire.getInt(it) },
            businessNotifyInfo = json.optJSONObject("business_notify_info")?.let {
                // The business info gets the dialog id along with its own last message id and
                // unread count.
                BusinessNotifyInfo(id, it.optInt("last_message_id", 0), it.optInt("unread_count", 0), it.optString("service_url", ""))
            }
        )
    } catch (e: JSONException) {
        // Only JSON errors are wrapped; other exceptions from the helper parsers pass through.
        throw VKApiIllegalResponseException(e)
    }

    /** The bar over a conversation: {name, text, icon, buttons: [{id, text, type, value}]}. */
    @JvmStatic
    fun parseBar(json: JSONObject): ConversationBar {
        // Missing buttons give an empty list, and each button's type is looked up through
        // ButtonType.fromKey.
        val buttons = json.optJSONArray("buttons") ?: JSONArray()
        return ConversationBar(
            name = json.optString("name", ""),
            text = json.optString("text", ""),
            icon = json.optString("icon", ""),
            buttons = (0 until buttons.length()).map { buttons.getJSONObject(it) }.map {
                ConversationBar.Button(it.optString("id", ""), it.optString("text", ""),
                    ConversationBar.ButtonType.fromKey(it.optString("type", "")), it.optString("value", ""))
            }
        )
    }

    /** can_write: allowed, else the reason the server gives (its codes are the permission's ids less 900). */
    private fun parseWritePermission(json: JSONObject?): WritePermission {
        // No can_write object, or one without allowed, means writing is enabled.
        if (json == null || json.optBoolean("allowed", true)) return WritePermission.ENABLED
        // A reason that is missing or not listed, including 0, maps to DISABLED_UNKNOWN.
        return when (json.optInt("reason", 0)) {
            18 -> WritePermission.DISABLED_RECEIVER_DELETED
            900 -> WritePermission.DISABLED_SENDER_FORBIDDEN
            901 -> WritePermission.DISABLED_RECEIVER_MSG_NOT_ENABLED
            902 -> WritePermission.DISABLED_RECEIVER_PRIVACY_SETTINGS
            915 -> WritePermission.DISABLED_RECEIVER_PERMISSION_REQUIRED
            916 -> WritePermission.DISABLED_RECEIVER_ACCESS_DENIED
            917 -> WritePermission.DISABLED_SENDER_KICKED
            945 -> WritePermission.DISABLED_SENDER_LEFT
            203 -> WritePermission.DISABLED_COMMUNITY_CHAT
            else -> WritePermission.DISABLED_UNKNOWN
        }
    }

    private fun parsePinnedMsg(json: JSONObject, dialogId: Int): PinnedMsg {
        // Writes peer_id into the caller's JSON object when it is absent, so MsgApiParser sees the
        // dialog id; the passed object is changed in place.
        if (!json.has("peer_id")) json.put("peer_id", dialogId)
        val msg = MsgApiParser.parseMsg(json)
        // Only a MsgFromUser keeps its content, and any other kind gives an empty PinnedMsg; both
        // then get vkId, cnvMsgId, sender and time copied.
        val pinned = if (msg is MsgFromUser) PinnedMsg(msg) else PinnedMsg()
        pinned.vkId = msg.vkId
        pinned.cnvMsgId = msg.cnvMsgId
        pinned.from = msg.from
        pinned.time = msg.time
        return pinned
    }

    private fun parseChatSettings(json: JSONObject): ChatSettings {
        // Admins end up in a set, while active members stay a list in server order.
        val admins = json.optJSONArray("admin_ids")
        val active = json.optJSONArray("active_ids")
        // A missing acl leaves every permission false.
        val acl = json.optJSONObject("acl") ?: JSONObject()
        // The state defaults to "in", which is neither kicked nor left.
        val state = json.optString("state", "in")
        return ChatSettings(
            title = json.optString("title", ""),
            avatar = ImageApiParser.parse(json.optJSONObject("photo")),
            owner = IdApiParser.parseMember(json.optInt("owner_id", 0)),
            admins = if (admins == null) emptySet() else (0 until admins.length()).map { IdApiParser.parseMember(admins.getInt(it)) }.toSet(),
            membersCount = json.optInt("members_count", 0),
            membersActive = if (active == null) emptyList() else (0 until active.length()).map { IdApiParser.parseMember(active.getInt(it)) },
            isCasper = json.optBoolean("is_disappearing", false),
            isChannel = json.optBoolean("is_group_channel", false),
            isKicked = state == "kicked",
            isLeft = state == "left",
            canInvite = acl.optBoolean("can_invite", false),
            canChangeInfo = acl.optBoolean("can_change_info", false),
            canChangePinnedMsg = acl.optBoolean("can_change_pin", false),
            canPromoteUsers = acl.optBoolean("can_promote_users", false),
            canModerate = acl.optBoolean("can_moderate", false),
            canCopy = acl.optBoolean("can_copy_chat", false)
        )
    }
}
