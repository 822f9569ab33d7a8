/*
 * Extracts the "upload_result" string from the response's "response" object; malformed JSON or a
 * missing object or key surfaces as VKApiIllegalResponseException rather than JSONException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import org.json.JSONException
import org.json.JSONObject

object StoryUploadInfoParser : VKApiResponseParser<String> {
    override fun parse(response: String): String {
        try {
            val responseJ = JSONObject(response).getJSONObject("response")
            return responseJ.getString("upload_result")
        } catch (ex: JSONException) {
            throw VKApiIllegalResponseException(ex)
        }
    }
}
