/*
 * Requests a single video by its joined key with extended data, then fills in the owner's name and
 * photo from the profile or group list. The private constructor is reached only through create.
 * When items has no first object, parse throws an execution exception with code 15 and an "Access
 * denied" message instead of returning nothing.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.common.VideoFile
import org.json.JSONObject

/**
 * video.get for one video ("ownerId_videoId[_accessKey]"), extended: the file with its owner's name
 * and photo. Fails when the server does not hand the video out (deleted, private).
 */
class VideoGetById private constructor(private val ownerId: Int, private val videoId: Int, accessKey: String?) :
    ApiRequest<VideoFile>("video.get") {

    init {
        // The access key is appended only when non-empty: owner -5, video 7 and key abc give
        // -5_7_abc, and with no key -5_7.
        param("videos", "${ownerId}_$videoId" + if (accessKey.isNullOrEmpty()) "" else "_$accessKey")
        param("extended", true)
    }

    override fun parse(response: JSONObject): VideoFile {
        val json = response.getJSONObject("response")
        val item = json.optJSONArray("items")?.optJSONObject(0)
            ?: throw VKApiExecutionException(15, method, "Access denied: video ${ownerId}_$videoId")
        val video = VideoFile(item)
        // A positive owner id means a user, so profiles are searched; otherwise groups are
        // searched, and the match below uses the absolute id.
        val owners = if (video.ownerId > 0) json.optJSONArray("profiles") else json.optJSONArray("groups")
        for (i in 0 until (owners?.length() ?: 0)) {
            val owner = owners!!.getJSONObject(i)
            if (owner.optInt("id") == Math.abs(video.ownerId)) {
                // Communities carry a name field; for users that is missing, so first and last
                // names are joined and trimmed instead.
                video.ownerName = owner.optString("name", null)
                    ?: (owner.optString("first_name") + " " + owner.optString("last_name")).trim()
                video.ownerPhoto = owner.optString("photo_100", null)
            }
        }
        return video
    }

    companion object {
        /** launchTime: when the player asked (elapsed ms), for the caller's own timing; not sent. */
        @JvmOverloads
        fun create(ownerId: Int, videoId: Int, accessKey: String?, launchTime: Long = 0L): VideoGetById =
            VideoGetById(ownerId, videoId, accessKey)
    }
}
