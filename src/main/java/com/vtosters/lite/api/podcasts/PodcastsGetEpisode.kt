/*
 * Sends the episode and paging parameters and leaves all parsing of the response object to
 * PodcastPage.parse.
 */
package com.vtosters.lite.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.podcast.PodcastPage
import org.json.JSONObject

/** podcasts.getEpisode: an episode's page, with a page ([offset], [count]) of its podcast's other episodes. */
class PodcastsGetEpisode(ownerId: Int, episodeId: Int, offset: Int, count: Int) :
    ApiRequest<PodcastPage>("podcasts.getEpisode") {
    init {
        param("owner_id", ownerId)
        param("episode_id", episodeId)
        param("offset", offset)
        param("count", count)
    }

    /**
     * A reply without a response object makes getJSONObject throw instead of returning an empty
     * page.
     */
    override fun parse(response: JSONObject) = PodcastPage.parse(response.getJSONObject("response"))
}
