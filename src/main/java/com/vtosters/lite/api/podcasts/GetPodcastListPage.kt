/*
 * Fetches the first page of a podcast's episodes together with its info, and packs the title, a
 * cover URL and the episodes into a PodcastListPage.
 */
package com.vtosters.lite.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.podcast.PodcastInfo
import com.vk.dto.podcast.PodcastListPage
import org.json.JSONObject

/** podcasts.getEpisodes (extended): the podcast of [ownerId] and the first [count] of its episodes in [order] ("recent", "popular"). */
class GetPodcastListPage(ownerId: Int, order: String, count: Int) :
    ApiRequest<PodcastListPage>("podcasts.getEpisodes") {
    init {
        param("owner_id", ownerId)
        param("order", order)
        param("offset", 0)
        param("count", count)
        param("extended", true)
    }

    override fun parse(response: JSONObject): PodcastListPage {
        val json = response.getJSONObject("response")
        val info = json.optJSONObject("info")?.let { PodcastInfo.parse(it) }
        // Without info, the title and cover are null; without episodes, tracks gives an empty list
        // rather than null.
        return PodcastListPage(info?.title, info?.cover?.getUrl(IMAGE_SIZE), PodcastsGetEpisodesWithInfo.tracks(json.optJSONObject("episodes")))
    }

    private companion object {
        /**
         * The size passed to the cover's getUrl.
         */
        const val IMAGE_SIZE = 135
    }
}
