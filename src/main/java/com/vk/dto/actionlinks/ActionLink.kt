/*
 * Parses a video or broadcast action link from JSON: its address, type, the snippet's text and an
 * optional id. target returns the stored url unchanged.
 */
package com.vk.dto.actionlinks

import org.json.JSONObject

/**
 * The button a video or a broadcast may carry to open something (a profile, a post, a poll, a link, a
 * product): its address, kind and text; [id] is a poll's "owner_survey" ids, for a link of type "poll".
 */
class ActionLink(val url: String?, val type: String?, val snippet: Snippet?, val id: String? = null) {

    class Snippet(val text: String?)

    /** Where a tap on the link goes. */
    fun target(): String? = url

    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): ActionLink? = json?.let {
            // Missing keys give null fields; a Snippet is always created, even when its text is
            // null.
            ActionLink(it.optString("url", null), it.optString("type", null), Snippet(it.optString("text", null)), it.optString("id", null))
        }
    }
}
