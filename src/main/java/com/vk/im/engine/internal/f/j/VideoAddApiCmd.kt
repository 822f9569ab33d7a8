/*
 * Adds one video to the user's videos with a single video.add call.
 */
package com.vk.im.engine.internal.f.j

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import org.json.JSONException
import org.json.JSONObject

/** video.add: the video [videoId] of [ownerId] put among the user's videos; true when the server took it. */
class VideoAddApiCmd(
    private val videoId: Int,
    private val ownerId: Int,
    private val requireAuth: Boolean
) : ApiCommand<Boolean>() {

    override fun onExecute(manager: VKApiManager): Boolean {
        // requireAuth is passed to the call unchanged.
        val call = MethodCall.Builder()
            .method("video.add")
            .args("video_id", videoId)
            .args("owner_id", ownerId)
            .requireAuth(requireAuth)
            .build()
        return manager.execute(call, object : VKApiResponseParser<Boolean> {
            override fun parse(response: String): Boolean = try {
                // Only a "response" of 1 gives true, and a missing or other value gives false; a
                // body that is not JSON fails as an illegal response.
                JSONObject(response).optInt("response") == 1
            } catch (t: JSONException) {
                throw VKApiIllegalResponseException(t)
            }
        })
    }
}
