package com.vk.api.groups

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * groups.join: joins the group (notSure: "maybe" for an event). A join from a video page names the
 * video; source and track code tell where the join came from.
 */
class GroupsJoin @JvmOverloads constructor(
    groupId: Int,
    notSure: Boolean,
    ref: String? = null,
    videoOwnerId: Int = 0,
    videoId: Int = 0
) : ApiRequest<Boolean>("groups.join") {
    init {
        param("group_id", groupId)
        param("not_sure", notSure)
        param("ref", ref)
        if (videoId != 0) {
            param("video_owner_id", videoOwnerId)
            param("video_id", videoId)
        }
    }

    fun setSource(source: String?) = param("source", source)

    fun setTrackCode(trackCode: String?) = param("track_code", trackCode)

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
