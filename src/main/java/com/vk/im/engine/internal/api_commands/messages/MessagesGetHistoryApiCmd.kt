/*
 * Loads one page of a dialog's messages with messages.getHistory, then the dialog itself through
 * MessagesGetConversationsByIdApiCmd, as two requests in sequence on the same manager. A Builder
 * collects the dialog id, mode, anchor, limit and flags; build checks them, and the command keeps
 * the builder as its only state. onExecute turns the mode into an offset and count, sorts the page
 * by vkId and trims it back to limit. It then derives the before and after flags from how many
 * messages came back and from the dialog's lastMsgVkId.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.internal.api_parsers.ConversationParser
import com.vk.im.engine.internal.api_parsers.MsgApiParser
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.internal.f.ApiFields
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import org.json.JSONObject

/**
 * One page of a dialog's history (messages.getHistory) around an anchor message, with the dialog
 * itself (messages.getConversationsById). The page comes oldest first; whether more lies before
 * or after it is told from the page's size and the dialog's last message.
 */
class MessagesGetHistoryApiCmd private constructor(private val b: Builder) : ApiCommand<MessagesGetHistoryApiCmd.Response>() {

    /**
     * BEFORE reads from the anchor towards older messages, AFTER towards newer ones, and AROUND
     * puts about half the page on each side.
     */
    enum class Mode { BEFORE, AFTER, AROUND }

    class Response(
        val dialog: DialogApiModel,
        /** The page, oldest first. */
        val history: List<Msg>,
        val profiles: List<Profile>,
        val hasHistoryBefore: Boolean,
        val hasHistoryAfter: Boolean
    ) {
        /**
         * The same list as history, under a second name.
         */
        val msgs: List<Msg> get() = history
    }

    class Builder {
        internal var dialogId = 0
        internal var mode = Mode.BEFORE
        /**
         * Int.MAX_VALUE means no anchor; onExecute then sends -1 as the start message and offset
         * 0.
         */
        internal var anchorVkId = Int.MAX_VALUE
        internal var limit = 20
        internal var extended = false
        internal var awaitNetwork = false

        fun dialogId(dialogId: Int) = apply { this.dialogId = dialogId }

        fun mode(mode: Mode, anchorVkId: Int) = apply {
            this.mode = mode
            this.anchorVkId = anchorVkId
        }

        /**
         * Same as mode.
         */
        fun startFrom(mode: Mode, anchorVkId: Int) = mode(mode, anchorVkId)

        fun limit(limit: Int) = apply { this.limit = limit }

        fun extended(extended: Boolean) = apply { this.extended = extended }

        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }

        fun build(): MessagesGetHistoryApiCmd {
            require(dialogId != 0) { "dialogId is not set" }
            require(limit > 0) { "limit must be positive: $limit" }
            return MessagesGetHistoryApiCmd(this)
        }
    }

    override fun onExecute(manager: VKApiManager): Response {
        val latest = b.anchorVkId == Int.MAX_VALUE
        // One more than asked tells whether the history goes on past the page.
        val (offset, count) = when (b.mode) {
            // With limit 20 this asks for 21 messages from the anchor down; a 21st message shows
            // that older ones exist.
            Mode.BEFORE -> 0 to b.limit + 1
            // A negative offset reaches past the anchor to newer messages: limit 20 gives offset
            // -21 and count 21.
            Mode.AFTER -> -(b.limit + 1) to b.limit + 1
            // AROUND asks for exactly limit messages, limit/2 of them newer than the anchor; limit
            // 5 gives offset -2 and count 5.
            Mode.AROUND -> -(b.limit / 2) to b.limit
        }
        // With no anchor, -1 and offset 0 are sent whatever the mode. extended is always true
        // here; the builder's extended flag only reaches the dialog request below.
        val call = MethodCall.Builder()
            .method("messages.getHistory")
            .args("peer_id", b.dialogId)
            .args("start_message_id", if (latest) -1 else b.anchorVkId)
            .args("offset", if (latest) 0 else offset)
            .args("count", count)
            .args("extended", true)
            .args("fields", ApiFields.userFields)
            .awaitNetwork(b.awaitNetwork)
            .build()
        val page = manager.execute(call, object : com.vk.api.sdk.VKApiResponseParser<Pair<List<Msg>, List<Profile>>> {
            override fun parse(response: String): Pair<List<Msg>, List<Profile>> {
                val json = JSONObject(response).getJSONObject("response")
                val msgs = MsgApiParser.parseMessages(json.getJSONArray("items"))
                val profiles = ArrayList<Profile>()
                ProfilesParser.parseProfiles(json).forEachProfile { profiles.add(it) }
                return msgs to profiles
            }
        })
        // A second request for the dialog, with an empty lang so it is sent as null; a dialog
        // missing from the answer becomes a bare DialogApiModel with only its id.
        val dialog = MessagesGetConversationsByIdApiCmd(listOf(b.dialogId), b.extended, "", b.awaitNetwork).onExecute(manager).dialogs[b.dialogId]
            ?: DialogApiModel(id = b.dialogId)
        // Sorting ascending makes first the oldest and last the newest, which the trimming and
        // flags below rely on.
        var msgs = page.first.sortedBy { it.vkId }
        val more = msgs.size > b.limit
        var hasBefore: Boolean
        val hasAfter: Boolean
        when (b.mode) {
            Mode.BEFORE -> {
                // Of 21 messages for limit 20, the oldest is dropped: it only showed that older
                // history exists.
                if (more) msgs = msgs.drop(1)
                hasBefore = more
                // When loading from the newest, the page is taken to reach the end, so hasAfter is
                // false.
                hasAfter = !latest && msgs.isNotEmpty() && msgs.last().vkId < dialog.lastMsgVkId
            }
            Mode.AFTER -> {
                // The newest above the anchor; the anchor itself is not part of the page.
                msgs = msgs.filter { it.vkId > b.anchorVkId }
                // Keeps the limit oldest of the messages above the anchor, the ones nearest to it.
                if (msgs.size > b.limit) msgs = msgs.take(b.limit)
                // Always true in this mode.
                hasBefore = true
                hasAfter = msgs.isNotEmpty() && msgs.last().vkId < dialog.lastMsgVkId
            }
            Mode.AROUND -> {
                // Compares the messages at or below the anchor with the share of the page meant
                // for that side: limit 20 needs 10 such messages (20 when loading from the
                // newest), and limit 5 needs 3.
                hasBefore = msgs.count { it.vkId <= b.anchorVkId } >= if (latest) b.limit else b.limit - b.limit / 2
                hasAfter = msgs.isNotEmpty() && msgs.last().vkId < dialog.lastMsgVkId
            }
        }
        return Response(dialog, msgs, page.second, hasBefore, hasAfter)
    }
}
