/*
 * Builds a request for a page of live streams and wraps every returned video in its own Videos
 * entry, so the result can be shown as a feed list.
 */
package com.vtosters.lite.api.newsfeed

import com.vk.api.base.ApiRequest
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Videos
import com.vtosters.lite.attachments.VideoAttachment
import org.json.JSONObject

/**
 * newsfeed.getRecommendedLiveVideos: a page of the live streams recommended (from startFrom: "" or
 * the last page's next_from), near the given place when one is known, of the kind [streamType]
 * names (null: all); [ref] is the list's name for the server's statistics. Each stream is one entry.
 */
class NewsfeedGetRecommendedLiveVideos(startFrom: String, ref: String?, latitude: String?, longitude: String?, streamType: JSONObject?) :
    ApiRequest<NewsfeedGetRecommendedLiveVideos.Response>("newsfeed.getRecommendedLiveVideos") {

    init {
        param("start_from", startFrom)
        param("ref", ref)
        param("latitude", latitude)
        param("longitude", longitude)
        // The filter object is sent as its JSON text.
        param("filters", streamType?.toString())
        // The page size is fixed at 25 and cannot be set by callers.
        param("count", 25)
    }

    override fun parse(response: JSONObject): Response {
        val json = response.getJSONObject("response")
        // An empty next_from becomes null, so a null nextFrom marks the last page.
        val result = Response(json.optString("next_from").takeIf { it.isNotEmpty() })
        val items = json.optJSONArray("items")
        for (i in 0 until (items?.length() ?: 0)) {
            val video = VideoFile(items!!.getJSONObject(i))
            // Each entry is keyed by the stream's owner and holds one VideoAttachment, so a reply
            // of 25 videos gives 25 entries.
            result += Videos(video.ownerId, 0, arrayListOf<Attachment>(VideoAttachment(video)))
        }
        return result
    }

    /** The streams of a page, and where the next page starts (null: none). */
    class Response(@JvmField val nextFrom: String?) : ArrayList<NewsEntry>()
}
