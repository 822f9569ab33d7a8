/*
 * Holds a card button's three optional strings; parse reads them from a JSON object, and any key
 * that is missing comes out as null.
 */
package com.vk.dto.common

import org.json.JSONObject

/** What a card's button does: its [type] ("open_url" ...) and the address it opens. */
class ButtonAction(val type: String?, val url: String?, val target: String?) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = ButtonAction(json.optString("type", null), json.optString("url", null), json.optString("target", null))
    }
}
