/*
 * Parses the reply that names a document upload server into an UploadServer, turning malformed
 * JSON into the SDK's illegal-response error.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.upload.UploadServer
import org.json.JSONException
import org.json.JSONObject

object DocUploadServerParser : VKApiResponseParser<UploadServer> {
    override fun parse(response: String): UploadServer {
        try {
            // Only the "response" object is passed on. A body without it, such as an error reply,
            // fails as an illegal response.
            return UploadServer.parse(JSONObject(response).getJSONObject("response"))
        } catch (t: JSONException) {
            // Callers get VKApiIllegalResponseException with the JSONException as its cause.
            throw VKApiIllegalResponseException(t)
        }
    }

}
