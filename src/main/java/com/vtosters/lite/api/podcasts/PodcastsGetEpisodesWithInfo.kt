/*
 * Requests a page of episodes, asking for extended info only on the first page, and parses each of
 * three optional sections into Result. tracks is shared with the other podcast requests.
 */
package com.vtosters.lite.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastInfo
import org.json.JSONObject

/**
 * podcasts.getEpisodes: a page ([offset], [count]) of the episodes of [ownerId]'s podcast; the first
 * page also brings the podcast's info and its top episodes.
 */
class PodcastsGetEpisodesWithInfo(ownerId: Int, offset: Int, count: Int) :
    ApiRequest<PodcastsGetEpisodesWithInfo.Result>("podcasts.getEpisodes") {
    init {
        param("owner_id", ownerId)
        param("offset", offset)
        param("count", count)
        // Offset 0 sends extended=true and later pages send false, so info and topEpisodes are
        // expected only on the first page.
        param("extended", offset == 0)
    }

    class Result(val info: PodcastInfo?, val topEpisodes: VKList<MusicTrack>?, val episodes: VKList<MusicTrack>?)

    override fun parse(response: JSONObject): Result {
        val json = response.getJSONObject("response")
        return Result(
            json.optJSONObject("info")?.let { PodcastInfo.parse(it) },
            json.optJSONObject("top_episodes")?.let { tracks(it) },
            json.optJSONObject("episodes")?.let { tracks(it) }
        )
    }

    companion object {
        /** A list of episodes {count, items}; empty when there is none. */
        @JvmStatic
        fun tracks(list: JSONObject?): VKList<MusicTrack> {
            val items = list?.optJSONArray("items")
            // The list's count is kept apart from its items, so {count:120, items:[3 episodes]}
            // gives 3 tracks with count 120; a null list gives count 0 and no tracks.
            return VKList<MusicTrack>(list?.optInt("count") ?: 0).apply {
                for (i in 0 until (items?.length() ?: 0)) add(MusicTrack(items!!.getJSONObject(i)))
            }
        }
    }
}
