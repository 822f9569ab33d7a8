/*
 * Turns a long-poll response into its new ts and a list of MusicRestrictedEvent. Only events whose
 * entity_type is "audio" are kept, each built from its "data" object, and any JSON error is
 * rethrown as a RuntimeException.
 */
package com.vk.music.restriction

import com.vk.api.sdk.VKApiResponseParser
import com.vk.music.g.MusicRestrictedEvent

import org.json.JSONException
import org.json.JSONObject

data class MusicDeviceRestrictedEventResponse(val ts: Long, val events: List<MusicRestrictedEvent>) {
    class EventResponseParser : VKApiResponseParser<MusicDeviceRestrictedEventResponse> {
        override fun parse(response: String): MusicDeviceRestrictedEventResponse {
            try {
                val json = JSONObject(response)
                // A missing events array leaves the list empty, while ts is still read.
                val events = json.optJSONArray("events")
                val eventList = ArrayList<MusicRestrictedEvent>()

                if (events != null)
                    for (index in 0 until events.length()) {
                        val event = events.getJSONObject(index)
                        // optString gives an empty string when entity_type is absent, so such
                        // events are skipped.
                        if (event.optString("entity_type") == "audio") {
                            eventList.add(MusicRestrictedEvent(event.getJSONObject("data")))
                        }
                    }

                // ts is required. If it is missing, getLong throws JSONException, which is wrapped
                // below.
                return MusicDeviceRestrictedEventResponse(json.getLong("ts"), eventList)
            } catch (error: JSONException) {
                // The message keeps only the first 500 characters of the response.
                throw RuntimeException("Failed to parse response \"${response.take(500)}\"", error)
            }
        }
    }
}
