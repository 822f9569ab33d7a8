/*
 * Keeps job arguments in a JSONObject that round-trips through a string, with parse rebuilding it
 * from toJsonString output. The get methods throw JSONException when a key is missing or its value
 * cannot be converted. The opt methods fall back to a default instead.
 */
package com.vk.instantjobs

import org.json.JSONObject

class PersistedArgs private constructor(private val json: JSONObject) {

    companion object {
        fun parse(json: String): PersistedArgs {
            return PersistedArgs(JSONObject(json))
        }
    }

    constructor() : this(JSONObject())

    fun getString(key: String): String {
        return json.getString(key)
    }

    /**
     * A null default becomes the empty string, so the result is never null.
     */
    fun optString(key: String, default: String?): String {
        return json.optString(key, default ?: "")
    }

    fun getInt(key: String): Int {
        return json.getInt(key)
    }

    fun getLong(key: String): Long {
        return json.getLong(key)
    }

    fun getBoolean(key: String): Boolean {
        return json.getBoolean(key)
    }

    fun getDouble(key: String): Double {
        return json.getDouble(key)
    }

    /**
     * Putting an existing key overwrites its value.
     */
    fun putString(key: String, value: String) {
        json.put(key, value)
    }

    fun optBoolean(key: String, default: Boolean): Boolean {
        return json.optBoolean(key, default)
    }

    fun putInt(key: String, value: Int) {
        json.put(key, value)
    }

    fun putLong(key: String, value: Long) {
        json.put(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        json.put(key, value)
    }

    fun toJsonString(): String {
        return json.toString()
    }

    /**
     * org.json rejects NaN and infinite values with JSONException.
     */
    fun putDouble(key: String, value: Double) {
        json.put(key, value)
    }
}
