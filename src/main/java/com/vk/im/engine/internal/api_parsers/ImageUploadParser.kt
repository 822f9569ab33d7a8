/*
 * Parses the raw JSON string returned after an image upload into an ImageUploadResult of server,
 * photo and hash. All three fields are required, and any JSON error is rethrown as
 * VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.attaches.h.ImageUploadResult
import org.json.JSONException
import org.json.JSONObject

object ImageUploadParser : VKApiResponseParser<ImageUploadResult> {
    @Throws(VKApiException::class)
    override fun parse(s: String): ImageUploadResult {
        try {
            val json = JSONObject(s)
            // getString throws when a key is absent, and the catch below converts that error.
            val server = json.getString("server")
            val photoRaw = json.getString("photo")
            // Убираем экранирование кавычек в photo.
            val photo = photoRaw.replace("\\\"", "\"")
            val hash = json.getString("hash")
            return ImageUploadResult(server, photo, hash)
        } catch (e: JSONException) {
            throw VKApiIllegalResponseException(e)
        }
    }
}
