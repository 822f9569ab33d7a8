/*
 * An episode page parsed from the server's JSON by parse, where the episode, the other episodes
 * and the subscription flag are each optional.
 */
package com.vk.dto.podcast

import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** An episode's page: the episode, the podcast's other episodes and whether the user may subscribe to the podcast's owner. */
class PodcastPage(
    val track: MusicTrack?,
    val otherEpisodes: VKList<MusicTrack>?,
    val canSubscribe: Boolean
) {
    companion object {
        @JvmStatic
        fun parse(o: JSONObject): PodcastPage {
            // A missing other_episodes object gives null; a missing items array gives an empty
            // list that is still built with the server's count.
            val others = o.optJSONObject("other_episodes")?.let { list ->
                val items = list.optJSONArray("items")
                VKList<MusicTrack>(list.optInt("count")).apply {
                    for (i in 0 until (items?.length() ?: 0)) add(MusicTrack(items!!.getJSONObject(i)))
                }
            }
            return PodcastPage(o.optJSONObject("episode")?.let { MusicTrack(it) }, others, o.optBoolean("can_subscribe"))
        }
    }
}
