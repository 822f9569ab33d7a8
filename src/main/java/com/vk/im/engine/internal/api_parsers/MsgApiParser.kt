/*
 * Turns message objects of the API into Msg models. parseMsg decides the kind first: an "action"
 * makes parseServiceMsg build a service message, and otherwise parseMsgFromUser reads the text,
 * attachments, keyboard and nested messages. The fields common to both kinds are then set on that
 * result. parseNested and parseNestedMsg call each other, so forwards and replies are read to any
 * depth. A JSONException anywhere below parseMsg comes out as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatAvatarUpdate
import com.vk.im.engine.models.messages.MsgChatCreate
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.messages.MsgUnsupported
import com.vk.im.engine.models.messages.NestedMsg
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Messages as messages.getHistory/getById/search give them: a service message for an "action",
 * else a message from a user with its attachments, forwarded messages and reply.
 */
object MsgApiParser {

    @JvmStatic
    fun parseMessages(items: JSONArray, info: ProfilesSimpleInfo?, out: MutableList<Msg>) {
        for (i in 0 until items.length()) out.add(parseMsg(items.getJSONObject(i)))
    }

    @JvmStatic
    fun parseMessages(items: JSONArray): List<Msg> = ArrayList<Msg>().also { parseMessages(items, null, it) }

    @JvmStatic
    fun parseMsg(json: JSONObject): Msg = try {
        val action = json.optJSONObject("action")
        // The kind must be chosen before the common fields, because those fields are set on the
        // object it returns.
        val msg = if (action != null) parseServiceMsg(action) else parseMsgFromUser(json)
        // "id" and "peer_id" are required, and every other field falls back to a default.
        msg.vkId = json.getInt("id")
        msg.dialogId = json.getInt("peer_id")
        msg.cnvMsgId = json.optInt("conversation_message_id", 0)
        msg.randomId = json.optInt("random_id", 0)
        // Seconds become milliseconds, so a date of 1500 gives a time of 1500000.
        msg.time = json.optLong("date", 0) * 1000
        // Without from_id the sender is the dialog itself, mapped by IdApiParser's sign rules.
        msg.from = IdApiParser.parseMember(json.optInt("from_id", msg.dialogId))
        // An "out" of 1 marks our own message; a missing flag counts as incoming.
        msg.isIncoming = json.optInt("out", 0) == 0
        msg.isImportant = json.optBoolean("important", false)
        msg.isHidden = json.optBoolean("is_hidden", false)
        // Any positive update_time marks the message as edited.
        msg.isEdited = json.optLong("update_time", 0) > 0
        msg.isSilent = json.optBoolean("is_silent", false)
        // Both TTLs come in seconds and are kept in milliseconds.
        msg.expireTtl = json.optInt("expire_ttl", 0) * 1000
        msg.deleteTtl = json.optInt("ttl", 0) * 1000
        msg.isExpired = json.optBoolean("is_expired", false)
        // Messages parsed here come from the server, so they are marked as already synced.
        msg.syncState = MsgSyncState.DONE
        msg
    } catch (e: JSONException) {
        throw VKApiIllegalResponseException(e)
    }

    private fun parseMsgFromUser(json: JSONObject): MsgFromUser = MsgFromUser().apply {
        title = json.optString("title", "")
        // "text" wins, and "body" is read only when "text" is absent.
        body = json.optString("text", json.optString("body", ""))
        payload = json.optString("payload", "")
        ref = json.optString("ref", "")
        refSource = json.optString("ref_source", "")
        attachList = AttachApiParser.parseAttaches(json.optJSONArray("attachments"))
        // A geo point is added after the other attachments.
        json.optJSONObject("geo")?.let { attachList.add(AttachApiParser.parseGeo(it)) }
        nestedList = parseNested(json)
        isListenedServer = json.optBoolean("was_listened", false)
        // A missing from_id gives an empty Member as the fallback keyboard author.
        keyboard = KeyboardApiParser.parseKeyboard(json.optJSONObject("keyboard"), IdApiParser.parseMember(json.optInt("from_id", 0)))
        // A bot's cards ("template" of type carousel).
        carouselItems = CarouselParser.parseCarousel(json.optJSONObject("template"), IdApiParser.parseMember(json.optInt("from_id", 0)))
    }

    /** The forwarded messages, then the reply, each with their own nested ones. */
    private fun parseNested(json: JSONObject): MutableList<NestedMsg> {
        val list = ArrayList<NestedMsg>()
        val fwd = json.optJSONArray("fwd_messages")
        if (fwd != null) for (i in 0 until fwd.length()) list.add(parseNestedMsg(fwd.getJSONObject(i), NestedMsg.Type.FWD))
        val reply = json.optJSONObject("reply_message")
        // The reply always comes after the forwards in the list.
        if (reply != null) list.add(parseNestedMsg(reply, NestedMsg.Type.REPLY))
        return list
    }

    private fun parseNestedMsg(json: JSONObject, type: NestedMsg.Type): NestedMsg = NestedMsg().apply {
        this.type = type
        vkId = json.optInt("id", 0)
        from = IdApiParser.parseMember(json.optInt("from_id", 0))
        body = json.optString("text", "")
        time = json.optLong("date", 0) * 1000
        attachList = AttachApiParser.parseAttaches(json.optJSONArray("attachments"))
        nestedList = parseNested(json)
    }

    private fun parseServiceMsg(action: JSONObject): Msg {
        // Read once for every action, though only invite and kick use it; a member_id of 0 gives
        // an empty Member.
        val member: Member = IdApiParser.parseMember(action.optInt("member_id", 0))
        // A missing action type fails the whole message, while an unknown one becomes
        // MsgUnsupported.
        return when (action.getString("type")) {
            "chat_create" -> MsgChatCreate().apply { chatTitle = action.optString("text", "") }
            "chat_title_update" -> MsgChatTitleUpdate().apply { title = action.optString("text", "") }
            "chat_photo_update" -> MsgChatAvatarUpdate().apply { avatar = ImageApiParser.parse(action.optJSONObject("photo")) }
            "chat_photo_remove" -> MsgChatAvatarRemove()
            "chat_invite_user" -> MsgChatMemberInvite().apply { this.member = member }
            "chat_kick_user" -> MsgChatMemberKick().apply { this.member = member }
            "chat_pin_message" -> MsgPin()
            "chat_unpin_message" -> MsgUnPin()
            "chat_invite_user_by_link" -> MsgJoinByLink()
            "chat_screenshot" -> MsgScreenshot()
            else -> MsgUnsupported()
        }
    }
}
