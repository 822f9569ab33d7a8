/*
 * The SDK uses this as a response parser, so parse receives the raw reply body. The one "response"
 * object is read both by UploadServer.parse and for the two ids below.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.attaches.h.ImageUploadServerInfo
import com.vk.im.engine.models.upload.UploadServer
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the upload server details, album id and user id from the "response" object of an API
 * reply.
 */
object ImageUploadServerParser : VKApiResponseParser<ImageUploadServerInfo> {
    /**
     * Declares VKApiException so Java callers see the checked exception.
     */
    @Throws(VKApiException::class)
    override fun parse(s: String): ImageUploadServerInfo {
        try {
            val responseJson = JSONObject(s)
            val json = responseJson.getJSONObject("response")
            val uploadServer = UploadServer.parse(json)
            // Both ids are required, and if either is missing the whole parse fails.
            val albumId = json.getInt("album_id")
            val userID = json.getInt("user_id")
            return ImageUploadServerInfo(uploadServer, albumId, userID)
        } catch (e: JSONException) {
            // Any missing or mistyped field, including inside UploadServer.parse, surfaces as an
            // illegal-response error.
            throw VKApiIllegalResponseException(e)
        }
    }
}
