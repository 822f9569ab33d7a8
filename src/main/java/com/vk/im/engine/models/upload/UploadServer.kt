/*
 * Holds the upload address and an optional fallback address parsed from JSON, with value equality
 * over both.
 */
package com.vk.im.engine.models.upload

import org.json.JSONObject

class UploadServer(
    val uploadUrl: String,
    val fallbackUploadUrl: String?
) {
    companion object {
        init {
            // Builds an empty instance when the class is loaded; the result is not kept
            UploadServer("", null)
        }

        fun parse(json: JSONObject): UploadServer {
            // getString throws JSONException when upload_url is absent, so parsing fails rather
            // than building an empty address.
            val uploadUrl = json.getString("upload_url")
            // A missing fallback_upload_url yields null through the null default.
            val fallbackUploadUrl: String? = json.optString("fallback_upload_url", null)
            return UploadServer(uploadUrl, fallbackUploadUrl)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadServer) return false
        return uploadUrl == other.uploadUrl &&
                fallbackUploadUrl == other.fallbackUploadUrl
    }

    override fun hashCode(): Int {
        var result = uploadUrl.hashCode()
        // A null fallback contributes 0, so equal objects hash alike.
        result = 31 * result + (fallbackUploadUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "UploadServer(uploadUrl=$uploadUrl, fallbackUploadUrl=$fallbackUploadUrl)"
}
