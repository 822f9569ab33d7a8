/*
 * Music event carrying a device uuid and device name, which the shared PARSER builds from a JSON
 * object.
 */
package com.vk.music.g

import com.vk.dto.common.data.JsonParser
import com.vk.music.events.MusicEvent
import org.json.JSONObject

data class MusicRestrictedEvent(
    val uuid: String,
    val deviceName: String
) : MusicEvent {

    companion object {
        val PARSER: JsonParser<MusicRestrictedEvent> = object : JsonParser<MusicRestrictedEvent>() {
            override fun parse(json: JSONObject): MusicRestrictedEvent? {
                return MusicRestrictedEvent(json)
            }
        }
    }

    /**
     * getString throws JSONException if either key is absent, so parsing fails rather than
     * returning null.
     */
    constructor(json: JSONObject) : this(json.getString("uuid"), json.getString("device_name"))
}
