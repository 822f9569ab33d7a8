package com.vk.dto.common.data

import org.json.JSONObject

/** Makes an object of the server's JSON, or null when it can't. */
abstract class JsonParser<T> {
    abstract fun parse(json: JSONObject): T?
}
