/*
 * Turns an array of update entries, each a JSON array whose first element is a numeric event code,
 * into a list of LpEvent objects. parseEvents sends each entry to dispatchLpEvent, which picks a
 * parser by code; each parser reads fixed positions of the entry and appends an event to one
 * shared EventBatch. Message-add entries can be grouped per dialog into MsgAddBatchLpEvent when
 * batching is on. Message entries go through parseMsg, which chooses a service, template or
 * attachment builder and then completes the message in fillMsg. Any JSONException from a missing
 * or mistyped element is rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.core.extensions.set
import com.vk.core.extensions.toIntList
import com.vk.core.extensions.values
import com.vk.dto.user.Platform
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.conversations.BotButtonAction
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgChatAvatarRemove
import com.vk.im.engine.models.messages.MsgChatMemberInvite
import com.vk.im.engine.models.messages.MsgChatMemberKick
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgJoinByLink
import com.vk.im.engine.models.messages.MsgPin
import com.vk.im.engine.models.messages.MsgScreenshot
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.MsgUnPin
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.models.x.BotButtonLpEvent
import com.vk.im.engine.models.x.ComposingBeginLpEvent
import com.vk.im.engine.models.x.DialogAcceptChatMrLpEvent
import com.vk.im.engine.models.x.DialogAddChatMrLpEvent
import com.vk.im.engine.models.x.DialogAdminAddLpEvent
import com.vk.im.engine.models.x.DialogAdminRemoveLpEvent
import com.vk.im.engine.models.x.DialogBarUpdateLpEvent
import com.vk.im.engine.models.x.DialogBotKeyboardUpdatedLpEvent
import com.vk.im.engine.models.x.DialogFullUpdateLpEvent
import com.vk.im.engine.models.x.DialogMemberAddLpEvent
import com.vk.im.engine.models.x.DialogMemberRemoveLpEvent
import com.vk.im.engine.models.x.DialogMigrateToNewIdLpEvent
import com.vk.im.engine.models.x.DialogMsgRequestValueChangeLpEvent
import com.vk.im.engine.models.x.DialogPinnedMsgAttachLpEvent
import com.vk.im.engine.models.x.DialogPinnedMsgDetachLpEvent
import com.vk.im.engine.models.x.DialogPushSettingsChangeLpEvent
import com.vk.im.engine.models.x.DialogRejectChatMrLpEvent
import com.vk.im.engine.models.x.DialogRemoveChatMrLpEvent
import com.vk.im.engine.models.x.LpEvent
import com.vk.im.engine.models.x.MsgAddBatchLpEvent
import com.vk.im.engine.models.x.MsgAddLpEvent
import com.vk.im.engine.models.x.MsgDeleteChangeLpEvent
import com.vk.im.engine.models.x.MsgDeleteTillLpEvent
import com.vk.im.engine.models.x.MsgEditLpEvent
import com.vk.im.engine.models.x.MsgHiddenChangeLpEvent
import com.vk.im.engine.models.x.MsgImportantChangeLpEvent
import com.vk.im.engine.models.x.MsgInvalidateLpEvent
import com.vk.im.engine.models.x.MsgIsListenedChangeLpEvent
import com.vk.im.engine.models.x.MsgReadIncomingChangeLpEvent
import com.vk.im.engine.models.x.MsgReadOutgoingChangeLpEvent
import com.vk.im.engine.models.x.MsgRestoreTillLpEvent
import com.vk.im.engine.models.x.MsgSpamChangeLpEvent
import com.vk.im.engine.models.x.MsgUpdateLpEvent
import com.vk.im.engine.models.x.UnreadDialogsCountChangeLpEvent
import com.vk.im.engine.models.x.UserOnlineChangeLpEvent
import com.vk.im.engine.models.x.UserOnlineInvalidateLpEvent
import com.vk.im.engine.models.x.VoipSignalingEvent
import com.vk.im.engine.utils.collection.jsonToIntSet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.unbescape.html.HtmlEscape

object LpEventParser {
    /**
     * Text line breaks written as "<br>" are turned into this separator; the `!!` throws when the
     * object first loads if the property is absent.
     */
    private val LINE_SEPARATOR = System.getProperty("line.separator")!!

    /**
     * Parse a list of LpEvent from the [array] containing a list of JSONArray.
     */
    @JvmStatic
    @Throws(VKApiException::class)
    fun parseEvents(array: JSONArray, ownId: Int, threadsSupport: Boolean, batchSupport: Boolean): List<LpEvent> {
        // The batch is local to each call, so separate calls share no state.
        try {
            val batch = EventBatch()
            for (i in 0 until array.length()) {
                // Every element must itself be a JSON array; anything else throws JSONException
                // and ends the whole parse.
                dispatchLpEvent(batch, array.getJSONArray(i), ownId, threadsSupport, batchSupport)
            }
            // Grouped message-add events come first, in ascending dialog-id order as SparseArray
            // keeps them, followed by all other events in arrival order. So a batched add can end
            // up before an event that arrived earlier.
            return batch.batchEvents.values() + batch.events
        } catch (e: JSONException) {
            throw VKApiIllegalResponseException(e)
        }
    }

    private fun dispatchLpEvent(batch: EventBatch, jsonArray: JSONArray, ownId: Int, threadsSupport: Boolean, batchSupport: Boolean) {
        // Codes not listed here, such as 1 or 11, fall through the when and add no event.
        when (jsonArray.getInt(0)) {
            2 -> parseMsgFlagsSet(batch, jsonArray)
            3 -> parseMsgFlagsClear(batch, jsonArray)
            4 -> parseMsgAdd(batch, jsonArray, ownId, threadsSupport, batchSupport)
            5 -> parseMsgEdit(batch, jsonArray, ownId, threadsSupport)
            6 -> parseReadIncomingChange(batch, jsonArray, ownId)
            7 -> parseReadOutgoingChange(batch, jsonArray)
            8 -> parseUserOnline(batch, jsonArray)
            9 -> parseUserOffline(batch, jsonArray)
            10 -> parsePushSettingsChange(batch, jsonArray)
            12 -> parseDialogPushSettingsChange(batch, jsonArray)
            13 -> parseMsgDeleteTill(batch, jsonArray)
            14 -> parseMsgRestoreTill(batch, jsonArray)
            18 -> parseMsgUpdate(batch, jsonArray, ownId, threadsSupport)
            19 -> parseMsgInvalidate(batch, jsonArray)
            52 -> parseDialogUpdate(batch, jsonArray)
            80 -> parseUnreadDialogsCount(batch, jsonArray)
            81 -> parseUserOnlineInvalidate(batch, jsonArray)
            63,
            64 -> parseComposingBegin(batch, jsonArray, if (jsonArray.getInt(0) == 64) ComposingType.AUDIO else ComposingType.TEXT)
            115 -> parseVoipSignaling(batch, jsonArray)
            119 -> parseBotButtonEvent(batch, jsonArray)
        }
    }

    private fun parseBotButtonEvent(batch: EventBatch, jsonArray: JSONArray) {
        // Unlike most codes, this payload is a JSON object at index 1; owner_id becomes the bot
        // id.
        val json = jsonArray.getJSONObject(1)
        val botId = json.getInt("owner_id")
        val peerId = json.getInt("peer_id")
        val eventId = json.getString("event_id")
        val keyboardAction = parseKeyboardAction(json)
        batch.events += BotButtonLpEvent(peerId, botId, eventId, keyboardAction)
    }

    /**
     * Returns null when "action" is missing or its type is not one of the three known kinds. A
     * known type that lacks a required key such as "text", "link", "app_id" or "hash" throws
     * JSONException, but "payload" and "owner_id" are optional.
     */
    private fun parseKeyboardAction(json: JSONObject): BotButtonAction? {
        return if (json.has("action")) {
            val action = json.getJSONObject("action")
            return when (action.getString("type")) {
                "show_snackbar" -> BotButtonAction.ShowSnackbar(action.getString("text"))
                "open_link" -> BotButtonAction.OpenLink(action.getString("link"), if (action.has("payload")) action.getString("payload") else null)
                "open_app" -> BotButtonAction.OpenMiniApp(action.getInt("app_id"), if (action.has("owner_id")) action.getInt("owner_id") else null, action.getString("hash"))
                else -> null
            }
        } else {
            null
        }
    }

    private fun parseReadIncomingChange(batch: EventBatch, jsonArray: JSONArray, ownId: Int) {
        val peerId = jsonArray.getInt(1)
        // When the peer is the current user, the entry is handled as an outgoing read change, so
        // index 2 is read the same way for both.
        if (ownId == peerId) {
            parseReadOutgoingChange(batch, jsonArray)
        } else {
            val localId = jsonArray.getInt(2)
            // The mention count is optional: a missing index 3 gives -1, which becomes null. For
            // example, [6, 200, 55] yields peer 200, local id 55 and no mention count.
            val mentionsCount = jsonArray.optInt(3, -1)
            batch.events += MsgReadIncomingChangeLpEvent(peerId, localId, mentionsCount.takeIf { it >= 0 })
        }
    }

    private fun parseMsgEdit(batch: EventBatch, jsonArray: JSONArray, ownId: Int, threadsSupport: Boolean) {
        // In message entries index 1 holds the message id and index 3 holds the dialog id.
        val dialogId = jsonArray.getInt(3)
        val localId = jsonArray.getInt(1)
        batch.events += MsgEditLpEvent(dialogId, localId, parseMsg(jsonArray, ownId, threadsSupport))
    }

    private fun parseMsgAdd(batch: EventBatch, jsonArray: JSONArray, ownId: Int, threadsSupport: Boolean, batchSupport: Boolean) {
        val dialogId = jsonArray.getInt(3)
        val localId = jsonArray.getInt(1)
        val msg = parseMsg(jsonArray, ownId, threadsSupport)
        val conversationMessageId = parseConversationMessageId(jsonArray, threadsSupport)
        val from = msg?.from ?: Member.empty()
        // The keyboard comes from the object at index 6 and is parsed with the sender as owner; a
        // message that cannot be parsed gets Member.empty() as sender.
        var keyboard = KeyboardApiParser.parseKeyboard(jsonArray.optJSONObject(6)?.optJSONObject("keyboard"), from)
        // An inline keyboard is attached to the message itself and cleared, so it is not passed on
        // as the dialog keyboard. This happens only for MsgFromUser; with a service message or a
        // null message, an inline keyboard stays in the event's keyboard slot.
        if (keyboard != null && keyboard.inline) {
            if (msg is MsgFromUser) {
                msg.keyboard = keyboard
                keyboard = null
            }
        }
        // The silent status comes from flag bit 1048576, which isMentioned tests.
        val silent = isMentioned(jsonArray)
        // The mention list is optional and turns into an empty list. The event is flagged as
        // mentioning us only if ownId is in it.
        val mentions = jsonArray
                .optJSONObject(6)
                ?.optJSONArray("mentions")
                ?.toIntList()
                .orEmpty()

        // With batching, all adds for one dialog go into a single MsgAddBatchLpEvent whose sparse
        // arrays are keyed by local id. A second entry for the same dialog and local id overwrites
        // the first. The conversation message id is used only in the non-batched event.
        if (batchSupport) {
            val event = batch.batchEvents[dialogId]
            if (event == null) {
                val msgs = SparseArray<Msg>()
                msgs.put(localId, msg)
                val silentStatuses = SparseBooleanArray()
                silentStatuses.put(localId, silent)
                val mentionStatuses = SparseBooleanArray()
                mentionStatuses.put(localId, mentions.contains(ownId))
                val keyboards = SparseArray<BotKeyboard>()
                keyboards.put(localId, keyboard)
                // The four sparse arrays are created here with the event, so the `!!` lookups
                // below rely on every stored batch event having been built by this branch.
                batch.batchEvents[dialogId] = MsgAddBatchLpEvent(dialogId, msgs, keyboards, silentStatuses, mentionStatuses)
            } else {
                (event.msgs as SparseArray<Msg>).put(localId, msg)
                event.silentStatus!!.put(localId, silent)
                event.mentionStatus!!.put(localId, mentions.contains(ownId))
                event.dialogKeyboardFromMsg!!.put(localId, keyboard)
            }
        } else {
            batch.events += MsgAddLpEvent(dialogId, localId, conversationMessageId, msg, keyboard, silent, mentions)
        }
    }

    /**
     * Null means "no inline message": the entry has seven or fewer elements, carries a template, or
     * matches none of the known shapes. Callers still emit an event with a null message.
     */
    private fun parseMsg(jsonArray: JSONArray, ownId: Int, threadsSupport: Boolean): Msg? {
        // Fewer than eight elements means no index 7 payload, and fillMsg would need indices up to
        // 10.
        val size = jsonArray.length()
        if (size <= 7) {
            return null
        }
        if (hasTemplate(jsonArray)) {
            return null
        }
        // Order matters: a service action at index 6 wins, then an empty payload with flag 512
        // clear, then a plain payload only when threads are supported. Otherwise no message is
        // built.
        return when {
            hasSourceAct(jsonArray) -> parseServiceMsg(jsonArray, ownId)
            hasEmptyPayload(jsonArray) -> parseTemplateMsg(jsonArray, ownId)
            threadsSupport && isPlainMessage(jsonArray) -> parseAttachmentMsg(jsonArray, ownId)
            else -> null
        }
    }

    private fun parseConversationMessageId(jsonArray: JSONArray, threadsSupport: Boolean): Int? {
        if (jsonArray.length() <= 7) {
            return null
        }
        // "reply" is a JSON object stored as a string, and a missing value parses as "{}". For
        // example, reply "{\"conversation_message_id\":42}" gives 42 with threadsSupport, and null
        // without it.
        return jsonArray.getJSONObject(7)?.optString("reply", "{}")
                .let { JSONObject(it ?: "{}") }
                .takeIf { threadsSupport && it.has("conversation_message_id") }
                ?.getInt("conversation_message_id")
    }

    /**
     * Reads the peer from index 1, the typing user ids from an array at index 2, then an int at
     * index 3 and a time at index 4; a missing element throws.
     */
    private fun parseComposingBegin(batch: EventBatch, jsonArray: JSONArray, composingType: ComposingType) {
        val peerId = jsonArray.getInt(1)
        val usersArray = jsonArray.getJSONArray(2)
        val usersIds = jsonToIntSet(usersArray)
        val extra = jsonArray.getInt(3)
        val time = jsonArray.getInt(4)
        batch.events += ComposingBeginLpEvent(peerId, usersIds, extra, time, composingType)
    }

    /**
     * Removes the three dots together with the spaces around them, so "Team ... chat" becomes
     * "Teamchat".
     */
    private fun stripEllipsis(text: String): String = text.replace(" ... ", "")

    /**
     * Parse service message.
     */
    private fun parseServiceMsg(jsonArray: JSONArray, ownId: Int): Msg? {
        // The action type comes from "source_act"; member actions need "source_mid", and a missing
        // one throws.
        val json = jsonArray.getJSONObject(6)
        val type = json.getString("source_act")
        val msg = when (type) {
            "chat_title_update" -> {
                MsgChatTitleUpdate().apply {
                    // An absent title falls back to "<unknown>" before HTML unescaping.
                    title = unescapeHtml(json.optString("source_text", "<unknown>"))
                }
            }
            "chat_photo_remove" -> MsgChatAvatarRemove()
            "chat_invite_user" -> {
                MsgChatMemberInvite().apply {
                    member = IdApiParser.parseMember(json.getInt("source_mid"))
                }
            }
            "chat_kick_user" -> {
                MsgChatMemberKick().apply {
                    member = IdApiParser.parseMember(json.getInt("source_mid"))
                }
            }
            "chat_pin_message" -> MsgPin()
            "chat_unpin_message" -> MsgUnPin()
            "chat_screenshot" -> MsgScreenshot()
            "chat_invite_user_by_link" -> MsgJoinByLink()
            else -> null
        }

        // Unknown action types return null, and fillMsg is skipped for them.
        if (msg != null) {
            fillMsg(msg, jsonArray, ownId)
        }

        return msg
    }

    private fun parseTemplateMsg(jsonArray: JSONArray, ownId: Int): MsgFromUser {
        val json = jsonArray.getJSONObject(6)
        val msg = MsgFromUser()
        msg.title = stripEllipsis(json.optString("title", ""))
        // The body at index 5 is HTML-unescaped first, and then each "<br>" becomes
        // LINE_SEPARATOR.
        msg.body = unescapeHtml(jsonArray.optString(5, "")).replace("<br>", LINE_SEPARATOR)

        fillMsg(msg, jsonArray, ownId)

        return msg
    }

    private fun parseAttachmentMsg(jsonArray: JSONArray, ownId: Int): Msg? {
        if (jsonArray.length() <= 7) {
            return null
        }
        val payload = jsonArray.getJSONObject(7)
        // When AttachApiParser returns null, no message is built. A payload without "attachments"
        // gives an empty list, so a message is still built.
        val attachments = parseAttachments(payload)
        if (attachments != null) {
            val json = jsonArray.getJSONObject(6)
            val msg = MsgFromUser()
            msg.attachList = attachments
            msg.title = stripEllipsis(json.optString("title", ""))
            msg.body = unescapeHtml(jsonArray.optString(5, "")).replace("<br>", LINE_SEPARATOR)
            fillMsg(msg, jsonArray, ownId)
            return msg
        }
        return null

    }

    private fun fillMsg(msg: Msg, jsonArray: JSONArray, ownId: Int) {
        // Relies on indices 1, 2, 3, 4, 8, 9, 10 and an object at 6; any missing element throws
        // JSONException.
        val dialogId = jsonArray.getInt(3)
        val flags = jsonArray.getInt(2)
        val isChat = hasFlag(flags, 2)
        val json = jsonArray.getJSONObject(6)
        // When flag bit 2 is set the sender is the current user; otherwise the sender comes from
        // "from" in the index 6 object, with the dialog id as the default.
        val from = if (isChat) Member(MemberType.USER, ownId) else IdApiParser.parseMember(json.optInt("from", dialogId))
        // The local stays true when the sender's signed id is ownId or bit 2 is set, and is
        // negated when stored. So msg.isIncoming is true only for a message with bit 2 clear from
        // someone else.
        val isIncoming = from.getSignedId() == ownId || hasFlag(flags, 2)

        // Local id and phase id are reset to 0, and the sync state is DONE because the message
        // came from the server.
        msg.localId = 0
        msg.vkId = jsonArray.getInt(1)
        msg.dialogId = jsonArray.getInt(3)
        msg.cnvMsgId = jsonArray.getInt(9)
        msg.randomId = jsonArray.getInt(8)
        // Index 4 is in seconds; for example, 1600000000 becomes 1600000000000 ms.
        msg.time = jsonArray.getLong(4) * 1000
        msg.from = from
        msg.isIncoming = !isIncoming
        msg.isImportant = hasFlag(flags, 8)
        msg.isHidden = hasFlag(flags, 65536)
        // The value at index 10 marks the message as edited when it is greater than zero.
        msg.isEdited = jsonArray.getInt(10) > 0
        msg.syncState = MsgSyncState.DONE
        msg.phaseId = 0
        // Both TTL fields are in seconds and are stored multiplied by 1000; when a key is absent,
        // the field keeps the value the Msg already had.
        if (json.has("expire_ttl")) {
            msg.expireTtl = json.getInt("expire_ttl") * 1000
        }
        if (json.has("ttl")) {
            msg.deleteTtl = json.getInt("ttl") * 1000
        }
        if (json.has("is_expired")) {
            msg.isExpired = json.getInt("is_expired") != 0
        }
    }

    /**
     * The attachments that the payload carries in full (a JSON array in a string, as the API gives
     * them); none when it names none.
     */
    private fun parseAttachments(payload: JSONObject): MutableList<Attach>? {
        // The value under "attachments" is a string that holds a JSON array, so it is parsed a
        // second time here.
        if (!payload.has("attachments")) return ArrayList()
        return AttachApiParser.parseAttaches(JSONArray(payload.getString("attachments")))
    }

    /**
     * Infix `and` binds tighter than `!=`, so this reads as (flags and flag) != 0; for example,
     * flags 10 with flag 8 gives true.
     */
    private fun hasFlag(flags: Int, flag: Int) = flags and flag != 0

    private fun unescapeHtml(html: String): String {
        return HtmlEscape.unescapeHtml(html)
    }

    private fun parsePushSettingsChange(batch: EventBatch, jsonArray: JSONArray) {
        val peerId = jsonArray.getInt(1)
        val flag = jsonArray.getInt(2)
        // The value is compared for equality, not as a bit: only exactly 16 yields an event, so 17
        // yields none.
        val event = if (flag == 16) DialogPushSettingsChangeLpEvent(peerId) else null
        if (event != null) {
            batch.events += event
        }
    }

    private fun parseMsgUpdate(batch: EventBatch, jsonArray: JSONArray, ownId: Int, threadsSupport: Boolean) {
        // Index 1 is the message id; the message and the conversation message id follow the same
        // rules as for an add.
        batch.events += MsgUpdateLpEvent(jsonArray.getInt(1), parseMsg(jsonArray, ownId, threadsSupport), parseConversationMessageId(jsonArray, threadsSupport))
    }

    private fun hasTemplate(jsonArray: JSONArray): Boolean {
        // Uses optJSONObject, so a missing or non-object index 6 counts as no template.
        val json = jsonArray.optJSONObject(6)
        return json?.has("has_template") ?: false
    }

    private fun hasSourceAct(jsonArray: JSONArray) = jsonArray.getJSONObject(6).has("source_act")

    /**
     * The message counts as a template message only when flag bit 512 is clear and the index 7
     * object has no keys.
     */
    private fun hasEmptyPayload(jsonArray: JSONArray): Boolean {
        val flags = jsonArray.getInt(2)
        val payload = jsonArray.getJSONObject(7)
        return !hasFlag(flags, 512) && payload.length() == 0
    }

    private fun isMentioned(jsonArray: JSONArray) = hasFlag(jsonArray.getInt(2), 1048576)

    /**
     * Accepts a payload that has both attachment keys, has a reply, or is empty.
     */
    private fun isPlainMessage(jsonArray: JSONArray): Boolean {
        if (jsonArray.length() <= 7) {
            return false
        }
        val payload = jsonArray.getJSONObject(7)
        return (payload.has("attachments") && payload.has("attachments_count")) ||
                payload.has("reply") ||
                payload.length() == 0
    }

    private fun parseDialogPushSettingsChange(batch: EventBatch, jsonArray: JSONArray) {
        val peerId = jsonArray.getInt(1)
        val flag = jsonArray.getInt(2)
        // Same rule as parsePushSettingsChange: only a value of exactly 16 produces an event.
        val event = if (flag == 16) DialogPushSettingsChangeLpEvent(peerId) else null
        if (event != null) {
            batch.events += event
        }
    }

    private fun parseMsgDeleteTill(batch: EventBatch, jsonArray: JSONArray) {
        // Index 1 and index 2 are passed through unchanged, as also done for restore-till.
        batch.events += MsgDeleteTillLpEvent(jsonArray.getInt(1), jsonArray.getInt(2))
    }

    private fun parseMsgFlagsSet(batch: EventBatch, jsonArray: JSONArray) {
        val peerId = jsonArray.getInt(3)
        val localId = jsonArray.getInt(1)
        val flag = jsonArray.getInt(2)
        // Only the first matching bit is reported, in the order written here. For example, flag
        // 136 (8 + 128) gives only an important-change event.
        val event = when {
            hasFlag(flag, 8) -> MsgImportantChangeLpEvent(peerId, localId, true)
            hasFlag(flag, 64) -> MsgSpamChangeLpEvent(peerId, localId, true)
            hasFlag(flag, 128) -> MsgDeleteChangeLpEvent(peerId, localId, true)
            hasFlag(flag, 65536) -> MsgHiddenChangeLpEvent(peerId, localId, true)
            // Bit 131072 also maps to a delete change here, but the clear handler below has no
            // branch for it.
            hasFlag(flag, 131072) -> MsgDeleteChangeLpEvent(peerId, localId, true)
            hasFlag(flag, 4096) -> MsgIsListenedChangeLpEvent(peerId, localId, true)
            else -> null
        }
        if (event != null) {
            batch.events += event
        }
    }

    private fun parseMsgFlagsClear(batch: EventBatch, jsonArray: JSONArray) {
        val peerId = jsonArray.getInt(3)
        val localId = jsonArray.getInt(1)
        val flag = jsonArray.getInt(2)
        // Same bit order as the set handler but with false; a flag that matches no bit adds
        // nothing.
        val event = when {
            hasFlag(flag, 8) -> MsgImportantChangeLpEvent(peerId, localId, false)
            hasFlag(flag, 64) -> MsgSpamChangeLpEvent(peerId, localId, false)
            hasFlag(flag, 128) -> MsgDeleteChangeLpEvent(peerId, localId, false)
            hasFlag(flag, 65536) -> MsgHiddenChangeLpEvent(peerId, localId, false)
            hasFlag(flag, 4096) -> MsgIsListenedChangeLpEvent(peerId, localId, false)
            else -> null
        }
        if (event != null) {
            batch.events += event
        }
    }

    private fun parseMsgInvalidate(batch: EventBatch, jsonArray: JSONArray) {
        // Carries only the id at index 1, without message content.
        batch.events += MsgInvalidateLpEvent(jsonArray.getInt(1))
    }

    private fun parseReadOutgoingChange(batch: EventBatch, jsonArray: JSONArray) {
        batch.events += MsgReadOutgoingChangeLpEvent(jsonArray.getInt(1), jsonArray.getInt(2))
    }

    private fun parseMsgRestoreTill(batch: EventBatch, jsonArray: JSONArray) {
        batch.events += MsgRestoreTillLpEvent(jsonArray.getInt(1), jsonArray.getInt(2))
    }

    private fun parseUserOffline(batch: EventBatch, jsonArray: JSONArray) {
        // The user id at index 1 is negated, so -100 becomes 100. Time at index 3 is in seconds
        // and is converted to milliseconds.
        val userId = -jsonArray.getInt(1)
        val time = jsonArray.getLong(3) * 1000
        val appId = jsonArray.getInt(4)
        // A value of 1 at index 5 maps to Platform.MOBILE, and any other value maps to
        // Platform.WEB.
        val idle = jsonArray.getInt(5) == 1
        val visibleStatus = VisibleStatus(time, false, appId, if (idle) Platform.MOBILE else Platform.WEB)
        batch.events += UserOnlineChangeLpEvent(userId, visibleStatus)
    }

    private fun parseUserOnline(batch: EventBatch, jsonArray: JSONArray) {
        // Same layout as parseUserOffline; only the online flag given to VisibleStatus differs.
        val userId = -jsonArray.getInt(1)
        val time = jsonArray.getLong(3) * 1000
        val appId = jsonArray.getInt(4)
        val idle = jsonArray.getInt(5) == 1
        val visibleStatus = VisibleStatus(time, true, appId, if (idle) Platform.MOBILE else Platform.WEB)
        batch.events += UserOnlineChangeLpEvent(userId, visibleStatus)
    }

    private fun parseUserOnlineInvalidate(batch: EventBatch, jsonArray: JSONArray) {
        // The id is negated the same way as in the online and offline handlers.
        batch.events += UserOnlineInvalidateLpEvent(-jsonArray.getInt(1))
    }

    private fun parseUnreadDialogsCount(batch: EventBatch, jsonArray: JSONArray) {
        // Reads indices 1, 2 and 4; index 3 is not used.
        batch.events += UnreadDialogsCountChangeLpEvent(
                jsonArray.getInt(1),
                jsonArray.getInt(2),
                jsonArray.getInt(4)
        )
    }

    private fun parseDialogUpdate(batch: EventBatch, jsonArray: JSONArray) {
        // Index 1 is the update type, index 2 the peer, and index 3 an extra value whose meaning
        // depends on the type.
        val peerId = jsonArray.getInt(2)
        val updateType = jsonArray.getInt(1)
        val extraInt = jsonArray.getInt(3)
        val event = when (updateType) {
            18 -> DialogAddChatMrLpEvent(peerId, IdApiParser.parseMember(extraInt))
            17 -> DialogAcceptChatMrLpEvent(peerId, IdApiParser.parseMember(extraInt))
            16 -> DialogRejectChatMrLpEvent(peerId, IdApiParser.parseMember(extraInt))
            // For migration the extra value is passed as the first argument, ahead of the peer.
            13 -> DialogMigrateToNewIdLpEvent(extraInt, peerId)
            9 -> DialogAdminRemoveLpEvent(peerId, IdApiParser.parseMember(extraInt))
            15 -> DialogRemoveChatMrLpEvent(peerId, IdApiParser.parseMember(extraInt))
            8, 7 -> DialogMemberRemoveLpEvent(peerId, IdApiParser.parseMember(extraInt))
            6 -> DialogMemberAddLpEvent(peerId, IdApiParser.parseMember(extraInt))
            3 -> DialogAdminAddLpEvent(peerId, IdApiParser.parseMember(extraInt))
            2,
            1,
            0,
            14 -> DialogFullUpdateLpEvent(peerId)
            10 -> DialogBarUpdateLpEvent(peerId)
            11 -> DialogBotKeyboardUpdatedLpEvent(peerId)
            // An extra value of 0 means detach; any other value is passed on as the attached
            // message's id.
            5 -> if (extraInt == 0) DialogPinnedMsgDetachLpEvent(peerId) else DialogPinnedMsgAttachLpEvent(peerId, extraInt)
            // Request statuses map 0 to DELETED, 1 to ACCEPTED, 2 to REJECTED and 3 to PENDING;
            // any other value gives NONE.
            12 -> when (extraInt) {
                0 -> DialogMsgRequestValueChangeLpEvent(peerId, MsgRequestStatus.DELETED)
                1 -> DialogMsgRequestValueChangeLpEvent(peerId, MsgRequestStatus.ACCEPTED)
                2 -> DialogMsgRequestValueChangeLpEvent(peerId, MsgRequestStatus.REJECTED)
                3 -> DialogMsgRequestValueChangeLpEvent(peerId, MsgRequestStatus.PENDING)
                else -> DialogMsgRequestValueChangeLpEvent(peerId, MsgRequestStatus.NONE)
            }
            else -> DialogFullUpdateLpEvent(peerId)
        }
        // Unknown update types fall back to a full update, so this handler always adds exactly one
        // event.
        batch.events.add(event)
    }

    private fun parseVoipSignaling(batch: EventBatch, jsonArray: JSONArray) {
        // The object at index 1 is passed on as is, without parsing.
        batch.events += VoipSignalingEvent(jsonArray.getJSONObject(1))
    }

    /**
     * Holds the state of one parse: events keeps arrival order, and batchEvents maps a dialog id
     * to its grouped message-add event.
     */
    private class EventBatch(
            val events: MutableList<LpEvent> = ArrayList(),
            val batchEvents: SparseArray<MsgAddBatchLpEvent> = SparseArray()
    )
}
