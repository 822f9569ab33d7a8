/*
 * Reads the JSON reply as a VK SDK response parser and returns its "file" string. Bad JSON or a
 * missing key is rethrown as VKApiIllegalResponseException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import org.json.JSONException
import org.json.JSONObject

object DocUploadParser : VKApiResponseParser<String> {
    override fun parse(response: String): String {
        try {
            return JSONObject(response).getString("file")
        } catch (t: JSONException) {
            throw VKApiIllegalResponseException(t)
        }
    }
}
