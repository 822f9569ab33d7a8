/*
 * Parses the JSON reply to a video upload into a VideoUploadModels. video_id and owner_id are
 * required, while title, description and access_key fall back to "". Upload server details are
 * parsed from the same response object.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.core.extensions.getStringOrDefault
import com.vk.im.engine.models.attaches.h.VideoUploadModels
import com.vk.im.engine.models.upload.UploadServer
import org.json.JSONException
import org.json.JSONObject

object VideoUploadParser : VKApiResponseParser<VideoUploadModels> {

    override fun parse(response: String): VideoUploadModels {
        try {
            val json = JSONObject(response).getJSONObject("response")
            val videoId = json.getInt("video_id")
            val ownerId = json.getInt("owner_id")
            // Absent text fields become empty strings rather than errors.
            val title = json.getStringOrDefault("title", "")
            val desc = json.getStringOrDefault("description", "")
            val accessKey = json.getStringOrDefault("access_key", "")

            // UploadServer.parse gets the whole response object, so its fields sit at the same
            // level as video_id.
            return VideoUploadModels(
                videoId,
                ownerId,
                title,
                desc,
                UploadServer.parse(json),
                accessKey
            )
        } catch (e: JSONException) {
            // Errors thrown by UploadServer.parse come through here as well if they are
            // JSONExceptions.
            throw VKApiIllegalResponseException(e)
        }
    }

}
