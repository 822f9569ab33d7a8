/*
 * Lenient JSONObject reads. The OrDefault getters return the default for a missing or JSON-null
 * field. Otherwise they use org.json's opt conversion, which also gives the default when the value
 * can't be converted.
 */
package com.vk.core.extensions

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.getStringOrDefault(name: String, default: String): String = if (isNull(name)) default else optString(name, default)

fun JSONObject.getIntOrDefault(name: String, default: Int): Int = if (isNull(name)) default else optInt(name, default)

fun JSONObject.getBooleanOrDefault(name: String, default: Boolean): Boolean = if (isNull(name)) default else optBoolean(name, default)

fun JSONObject.getLongOrDefault(name: String, default: Long): Long = if (isNull(name)) default else optLong(name, default)

/**
 * getInt throws JSONException when the value is present but can't be read as an int.
 */
fun JSONObject.getIntOrNull(name: String): Int? = if (has(name) && !isNull(name)) getInt(name) else null

/**
 * getInt throws JSONException on an element that can't be read as an int.
 */
fun JSONArray.toIntList(): List<Int> = (0 until length()).map { getInt(it) }

fun JSONObject.getString(name: String, default: String): String = getStringOrDefault(name, default)
