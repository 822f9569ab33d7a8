/*
 * Builds an Email from one entry of an API "emails" array, reporting a missing or mistyped "id" or
 * "address" as the SDK's illegal-response error rather than a raw JSONException.
 */
package com.vk.im.engine.internal.api_parsers

import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.emails.Email
import org.json.JSONException
import org.json.JSONObject

object EmailApiParser {
    fun parseEmail(json: JSONObject): Email {
        try {
            // Both "id" and "address" are required, and a missing one is reported as an illegal
            // response.
            val id = json.getInt("id")
            val address = json.getString("address")
            return Email(id, address)
        } catch (t: JSONException) {
            throw VKApiIllegalResponseException(t)
        }
    }
}
