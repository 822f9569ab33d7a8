/*
 * Returns true only when response is a non-empty array; a missing or non-array response counts as
 * not added, the same as an empty one.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * video.getAlbumsByVideo: the albums of targetId that hold the video; the video is in targetId's
 * videos when the answer lists any ("added" is the album -2).
 */
class VideoIsAdded(targetId: Int, ownerId: Int, videoId: Int) : ApiRequest<Boolean>("video.getAlbumsByVideo") {
    init {
        param("target_id", targetId)
        param("owner_id", ownerId)
        param("video_id", videoId)
    }

    override fun parse(response: JSONObject) = (response.optJSONArray("response")?.length() ?: 0) > 0
}
