package com.vk.core.extensions

import org.json.JSONObject

fun JSONObject.getStringOrDefault(name: String, default: String): String = if (isNull(name)) default else optString(name, default)

fun JSONObject.getIntOrDefault(name: String, default: Int): Int = if (isNull(name)) default else optInt(name, default)

fun JSONObject.getBooleanOrDefault(name: String, default: Boolean): Boolean = if (isNull(name)) default else optBoolean(name, default)
