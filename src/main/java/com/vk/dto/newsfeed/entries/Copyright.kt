/*
 * Parses a source object into a link, an optional name, an owner id and a Type. An absent type
 * counts as "link", and an empty name becomes null. For example, {"type":"owner","id":-1} gives
 * OWNER with ownerId -1, an empty link and a null name.
 */
package com.vk.dto.newsfeed.entries

import org.json.JSONObject

/** A post's source: a web page, a user's or community's post ([ownerId]) or an app. */
class Copyright(val link: String, val name: String?, val ownerId: Int, val type: Type) {

    /** The user or community the post comes from, when the answer named it. */
    var owner: com.vk.dto.newsfeed.Owner? = null

    /** The title of a web page source: its name. */
    val linkTitle: String?
        get() = name

    /** Kinds of source; only those whose name can be shown get a row under the post. */
    enum class Type(val isDisplayable: Boolean) {
        OWNER(true), APP(true), VK_APP(true), EXTERNAL_LINK(true), UNKNOWN(false)
    }

    companion object {
        @JvmStatic
        fun parse(json: JSONObject): Copyright {
            // Any other type string maps to UNKNOWN, the only kind whose isDisplayable is false.
            val type = when (json.optString("type", "link")) {
                "link" -> Type.EXTERNAL_LINK
                "owner" -> Type.OWNER
                "app" -> Type.APP
                "vk_app" -> Type.VK_APP
                else -> Type.UNKNOWN
            }
            return Copyright(json.optString("link"), json.optString("name").takeIf { it.isNotEmpty() }, json.optInt("id"), type)
        }
    }
}
