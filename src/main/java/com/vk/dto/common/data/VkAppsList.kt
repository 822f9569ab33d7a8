/*
 * Reads two lists of apps of the same shape: the top-level "items" and the "items" of the nested
 * "more" object. Equality compares both lists by content.
 */
package com.vk.dto.common.data

import org.json.JSONObject

/** The mini apps of the menu's services row: the main apps, then the ones behind "more". */
class VkAppsList(val apps: List<ApiApplication> = emptyList(), val more: More = More()) {

    /**
     * A missing "more" object is read as an empty one, so more.apps is empty, never null.
     */
    constructor(json: JSONObject) : this(parse(json), More(parse(json.optJSONObject("more") ?: JSONObject())))

    /**
     * Example: 4 main apps and 3 under more give 7.
     */
    val totalCount: Int
        get() = apps.size + more.apps.size

    class More(val apps: List<ApiApplication> = emptyList()) {
        fun isEmpty() = apps.isEmpty()

        override fun equals(other: Any?) = other is More && apps == other.apps

        override fun hashCode() = apps.hashCode()
    }

    override fun equals(other: Any?) = other is VkAppsList && apps == other.apps && more == other.more

    override fun hashCode() = apps.hashCode() * 31 + more.hashCode()

    companion object {
        private fun parse(json: JSONObject): List<ApiApplication> {
            val items = json.optJSONArray("items") ?: return emptyList()
            return (0 until items.length()).map { ApiApplication(items.getJSONObject(it)) }
        }
    }
}
