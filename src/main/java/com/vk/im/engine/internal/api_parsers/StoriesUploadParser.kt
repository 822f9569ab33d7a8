/*
 * Parses a story upload response into a StoryUploadModels holding the story id, owner id and
 * access key. Any JSONException is rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.attaches.h.StoryUploadModels
import org.json.JSONException
import org.json.JSONObject

object StoriesUploadParser : VKApiResponseParser<StoryUploadModels> {
    override fun parse(response: String): StoryUploadModels {
        try {
            val responseJ = JSONObject(response).getJSONObject("response")
            // Only the first element of "items" is read; an empty array makes getJSONObject(0)
            // throw, and the catch rethrows it.
            val item = responseJ
                .getJSONArray("items")
                .getJSONObject(0)

            val ownerId = item.getInt("owner_id")
            val storyId = item.getInt("id")
            val accessKey = item.getString("access_key")
            return StoryUploadModels(
                storyId,
                ownerId,
                accessKey
            )
        } catch (ex: JSONException) {
            throw VKApiIllegalResponseException(ex)
        }
    }
}
