/*
 * Requests one ordered page of a podcast's episodes without extended info, and parses only the
 * episodes section through PodcastsGetEpisodesWithInfo.tracks.
 */
package com.vtosters.lite.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** podcasts.getEpisodes: a page ([offset], [count]) of the episodes of [ownerId]'s podcast in [order] ("recent", "popular"). */
class PodcastsGetEpoisodeList(ownerId: Int, order: String, offset: Int, count: Int) :
    ApiRequest<VKList<MusicTrack>>("podcasts.getEpisodes") {
    init {
        param("owner_id", ownerId)
        param("order", order)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): VKList<MusicTrack> =
        PodcastsGetEpisodesWithInfo.tracks(response.getJSONObject("response").optJSONObject("episodes"))
}
