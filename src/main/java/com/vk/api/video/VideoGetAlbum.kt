/*
 * Pages through an album by offset and count and parses response.items into VideoFile objects in
 * order; missing items yield an empty list, but a missing response object throws.
 */
package com.vk.api.video

import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import org.json.JSONObject

/** video.get of an album: the album's videos (an album id the server gave, e.g. a music section's). */
class VideoGetAlbum(albumId: String, offset: Int, count: Int) : ApiRequest<List<VideoFile>>("video.get") {
    init {
        param("album_id", albumId)
        param("offset", offset)
        param("count", count)
    }

    override fun parse(response: JSONObject): List<VideoFile> {
        val items = response.getJSONObject("response").optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).map { VideoFile(items.getJSONObject(it)) }
    }
}
