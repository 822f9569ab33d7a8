/*
 * Always sends owner, video, gift and guid, and sends user_id only when non-zero; the response
 * object is wrapped in GiftSentResponse, and a missing response object throws a JSONException.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.gift.GiftSentResponse
import org.json.JSONObject

/**
 * video.liveSendGift: sends a gift to a live (paid with the user's votes); guid keeps a repeated
 * request from sending it twice; userId, when not 0, the one the gift is meant for.
 */
class VideoLiveSendGift(ownerId: Int, videoId: Int, giftId: Int, guid: Int, userId: Int) :
    ApiRequest<GiftSentResponse>("video.liveSendGift") {

    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("gift_id", giftId)
        param("guid", guid)
        if (userId != 0) param("user_id", userId)
    }

    override fun parse(response: JSONObject) = GiftSentResponse(response.getJSONObject("response"))
}
