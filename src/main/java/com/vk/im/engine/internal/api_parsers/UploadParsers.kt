/*
 * Parses an upload response whose "response" object holds a "graffiti" object into GraffitiModels
 * with id, owner id, images and access key. Any JSONException, including one thrown inside
 * parseImages, is rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.core.extensions.getStringOrDefault
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.attaches.h.GraffitiModels
import org.json.JSONException
import org.json.JSONObject

object UploadParsers : VKApiResponseParser<GraffitiModels> {
    override fun parse(response: String): GraffitiModels {
        try {
            val responseJ = JSONObject(response).getJSONObject("response")
            val graffitiJ = responseJ.getJSONObject("graffiti")

            val id = graffitiJ.getInt("id")
            val ownerId = graffitiJ.getInt("owner_id")
            val images = parseImages(graffitiJ)
            // access_key is optional and becomes an empty string when absent, while id and
            // owner_id are required.
            val accessKey = graffitiJ.getStringOrDefault("access_key", "")
            return GraffitiModels(id, ownerId, images, accessKey)
        } catch (ex: JSONException) {
            throw VKApiIllegalResponseException(ex)
        }
    }

    /**
     * Reads width, height and url from the graffiti object itself, so the returned list always
     * holds exactly one Image.
     */
    private fun parseImages(json: JSONObject): List<Image> {
        val width = json.getInt("width")
        val height = json.getInt("height")
        val url = json.getString("url")

        return listOf(Image(width, height, url))
    }
}
