/*
 * One class both blocks and unblocks, sending the owner id and the flag; the result is true only
 * when response equals 1.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * video.liveNotificationsBlock: the user hears no more (or, unblocked, again) when a user (positive id)
 * or a community (negative id) begins a live; the owner's profile then says so
 * (is_video_live_notifications_blocked).
 */
class VideoLiveNotificationsBlock(ownerId: Int, block: Boolean) : ApiRequest<Boolean>("video.liveNotificationsBlock") {
    init {
        param("owner_id", ownerId)
        param("block", block)
    }

    override fun parse(response: JSONObject): Boolean = response.optInt("response") == 1
}
