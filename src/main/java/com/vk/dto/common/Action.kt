/*
 * Parses a button or header action from JSON into a type, an address and a flag for opening inside
 * the app.
 */
package com.vk.dto.common

import org.json.JSONObject

/** What a button or a block's header does when tapped: opens [url] ([type] "open_url"), in the app or outside. */
open class Action(val type: String, val url: String?, val openInApp: Boolean) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): Action? = json?.let {
            // Defaults: type "open_url", an empty or missing url becomes null, and in_app is true
            // when absent.
            Action(it.optString("type", "open_url"), it.optString("url").takeIf { url -> url.isNotEmpty() }, it.optBoolean("in_app", true))
        }
    }
}
