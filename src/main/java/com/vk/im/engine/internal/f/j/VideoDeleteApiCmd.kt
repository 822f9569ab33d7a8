/*
 * Deletes a video through the video.delete API method and reports whether the server confirmed the
 * deletion; a private parser turns the reply into a Boolean.
 */
package com.vk.im.engine.internal.f.j

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand

import org.json.JSONException
import org.json.JSONObject

class VideoDeleteApiCmd(
        private val videoId: Int,
        private val targetId: Int,
        private val requireAuth: Boolean,
        private val ownerId: Int? = null
) : ApiCommand<Boolean>() {

    override fun onExecute(manager: VKApiManager): Boolean {
        val call = MethodCall.Builder()
                .method("video.delete")
                .args("video_id", videoId)
                .args("target_id", targetId)
                .requireAuth(requireAuth)
                .apply {
                    // A null ownerId leaves owner_id out of the request altogether.
                    if (ownerId != null) {
                        args("owner_id", ownerId)
                    }
                }.build()
        return manager.execute(call, VideoDeleteResponseParser)
    }

    private object VideoDeleteResponseParser : VKApiResponseParser<Boolean> {
        override fun parse(response: String): Boolean {
            return try {
                // optInt gives 0 for a missing or non-numeric field, so only exactly 1 counts as
                // success.
                JSONObject(response).optInt("response") == 1
            } catch (t: JSONException) {
                // Unparseable JSON surfaces as the SDK's illegal-response error instead of a raw
                // JSONException.
                throw VKApiIllegalResponseException(t)
            }
        }
    }
}
