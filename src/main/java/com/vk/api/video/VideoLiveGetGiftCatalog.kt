/*
 * Requests the gift catalog for a live and a viewer and collects each item as a CatalogedGift into
 * a fresh ArrayList that callers may change; missing items give an empty list.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.gift.CatalogedGift
import org.json.JSONObject

/** video.liveGetGiftCatalog: the gifts the user may send to a live (its owner's and video's ids). */
class VideoLiveGetGiftCatalog(ownerId: Int, videoId: Int, userId: Int) :
    ApiRequest<MutableList<CatalogedGift>>("video.liveGetGiftCatalog") {

    init {
        param("owner_id", ownerId)
        param("video_id", videoId)
        param("user_id", userId)
    }

    override fun parse(response: JSONObject): MutableList<CatalogedGift> {
        val items = response.getJSONObject("response").optJSONArray("items") ?: return ArrayList()
        return (0 until items.length()).mapTo(ArrayList()) { CatalogedGift(items.getJSONObject(it)) }
    }
}
