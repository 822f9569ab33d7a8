/*
 * Subclasses turn one JSON object into a value or null; parseList applies one over each object of
 * a named array.
 */
package com.vk.dto.common.data

import org.json.JSONObject

/** Makes an object of the server's JSON, or null when it can't. */
abstract class JsonParser<T> {
    abstract fun parse(json: JSONObject): T?

    companion object {
        /** The objects of the array [key] of [json] that [parser] makes; null when there is no such array. */
        @JvmStatic
        fun <T> parseList(json: JSONObject, key: String, parser: JsonParser<T>): List<T>? {
            val array = json.optJSONArray(key) ?: return null
            // Entries that aren't objects and null results are dropped, so three entries with one
            // rejected give a list of two.
            return (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { parser.parse(it) } }
        }
    }
}
