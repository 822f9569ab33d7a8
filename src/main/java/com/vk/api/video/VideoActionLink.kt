/*
 * One class serves three methods, chosen by name; url is sent only when given, and the answer
 * counts as success only when response equals 1.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * A video's action link: video.setActionLink (its [url]) and video.deleteActionLink by the video's owner,
 * video.actionLinkClick for a viewer's tap on it.
 */
class VideoActionLink(method: String, ownerId: Int, videoId: Int, url: String? = null) : ApiRequest<Boolean>(method) {
    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        if (url != null) param("url", url)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
