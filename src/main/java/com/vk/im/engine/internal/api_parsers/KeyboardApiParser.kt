/*
 * Turns a bot keyboard object into a BotKeyboard of button rows and drops what it can't read.
 * parseKeyboard passes each row through parseButton, removes rows left empty and sizes the grid by
 * the widest row. parseButton picks the button kind from the action type.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.ButtonColor
import org.json.JSONObject

/** A bot keyboard as the API gives it: {one_time, inline, author_id, buttons: [[{action, color}]]}. */
object KeyboardApiParser {

    /** Null for a missing keyboard or one without buttons. */
    @JvmStatic
    fun parseKeyboard(json: JSONObject?, author: Member): BotKeyboard? {
        json ?: return null
        val rows = json.optJSONArray("buttons") ?: return null
        val inline = json.optBoolean("inline", false)
        // rows.getJSONArray throws JSONException for a row that is not an array; on the
        // MsgApiParser.parseMsg path that becomes an illegal-response error.
        val buttons = (0 until rows.length()).map { r ->
            val row = rows.getJSONArray(r)
            (0 until row.length()).mapNotNull { parseButton(row.getJSONObject(it), inline) }
        }.filter { it.isNotEmpty() }
        if (buttons.isEmpty()) return null
        // An "author_id" in the keyboard wins over the author the caller passed in.
        val keyboardAuthor = if (json.has("author_id")) IdApiParser.parseMember(json.getInt("author_id")) else author
        // Rows of 2 and 3 buttons give 3 columns.
        val columns = buttons.maxOf { it.size }
        return BotKeyboard(keyboardAuthor, json.optBoolean("one_time", false), inline, columns, buttons)
    }

    private fun parseButton(json: JSONObject, inline: Boolean): BotButton? {
        // A button without an action, or with an unknown type, gives null and drops out of its
        // row; only text and callback buttons keep a color.
        val action = json.optJSONObject("action") ?: return null
        val payload = action.optString("payload", "")
        val color = ButtonColor.fromKey(json.optString("color", "default"))
        return when (action.optString("type")) {
            "text" -> BotButton.Text(payload, inline, action.optString("label"), color)
            "open_link" -> BotButton.Link(payload, inline, action.optString("link"), action.optString("label"))
            "location" -> BotButton.Location(payload, inline)
            "vkpay" -> BotButton.VkPay(payload, inline, action.optString("hash"))
            "open_app" -> BotButton.VkApps(payload, inline, action.optInt("app_id"), action.optInt("owner_id"), action.optString("hash"), action.optString("label", null))
            "callback" -> BotButton.Callback(payload, inline, action.optString("label"), color)
            else -> null
        }
    }
}
