/*
 * Builds a messages.barCallback call and parses the answer with an inline parser into an optional
 * ConversationBar. That bar, null included, is written into the stored dialog, and the reread
 * dialog is posted. If the call throws, storage is left as it was.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.internal.api_parsers.ConversationParser
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.ConversationBar
import org.json.JSONObject

/**
 * A callback button of the bar over a conversation (messages.barCallback with the button's
 * value): the server acts on it and answers with the conversation's bar as it stands after it
 * (none when the bar is done). The stored dialog takes that bar and its update is announced.
 */
class DialogsBarCallbackCmd @JvmOverloads constructor(
    private val dialogId: Int,
    private val callbackData: String,
    private val isAwaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean {
        val call = MethodCall.Builder()
            .method("messages.barCallback")
            .args("peer_id", dialogId)
            .args("callback_data", callbackData)
            .awaitNetwork(isAwaitNetwork)
            .build()
        val bar = env.apiManager.execute(call, object : VKApiResponseParser<ConversationBar?> {
            // A missing response object or conversation_bar key yields null rather than an error;
            // malformed JSON still throws from the JSONObject constructor.
            override fun parse(response: String): ConversationBar? =
                JSONObject(response).optJSONObject("response")?.optJSONObject("conversation_bar")?.let { ConversationParser.parseBar(it) }
        })
        // null is passed on as is, so an answer without a bar replaces the stored bar with none.
        env.storageManager.dialogsStorage.entryStorageManager.setBar(dialogId, bar)
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
        // True whenever this point is reached, so the value does not tell whether a bar remains.
        return true
    }

    /**
     * isAwaitNetwork is not compared, so commands differing only in it are equal.
     */
    override fun equals(other: Any?) = other is DialogsBarCallbackCmd && other.dialogId == dialogId &&
        other.callbackData == callbackData && other.changerTag == changerTag

    /**
     * isAwaitNetwork and changerTag are left out; e.g. dialog 1 hashes to 31 plus the hash of
     * callbackData.
     */
    override fun hashCode() = 31 * dialogId + callbackData.hashCode()

    /**
     * Only dialogId is printed; callbackData stays out of the string.
     */
    override fun toString() = "DialogsBarCallbackCmd(dialogId=$dialogId)"
}
