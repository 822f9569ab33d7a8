/*
 * Builds the audio.getCatalogBlockById call through its Builder, which holds the block id, the
 * paging position and a count that defaults to DEFAULT_COUNT. parse turns the answer's block
 * object into a Section. A caller passes that Section's nextFrom to a new Builder to fetch the
 * following page.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.CustomImage
import com.vk.dto.music.Section
import org.json.JSONObject

/**
 * audio.getCatalogBlockById: one page of a catalog block (e.g. a block of artists), from the
 * position [nextFrom] the last page gave (null: the first page). The block comes as a section with
 * its custom images and the next page's position (none: the last page).
 */
class AudioGetCatalogBlockById private constructor(blockId: String, nextFrom: String?, count: Int) :
    ApiRequest<Section>("audio.getCatalogBlockById") {

    init {
        param("block_id", blockId)
        // A null or empty position leaves start_from out of the call, so the first page is asked
        // for.
        if (!nextFrom.isNullOrEmpty()) param("start_from", nextFrom)
        param("count", count)
    }

    override fun parse(response: JSONObject): Section {
        val block = response.getJSONObject("response").getJSONObject("block")
        return Section(block.optString("id"), Section.Type.from(block.optString("type")), block.optString("title", null)).apply {
            subtitle = block.optString("subtitle", null)
            source = block.optString("source", null)
            // An empty next_from becomes null, so null alone marks the last page.
            nextFrom = block.optString("next_from", null)?.takeIf { it.isNotEmpty() }
            count = block.optInt("count")
            val images = block.optJSONArray("images")
            // A missing images array gives an empty list; the !! holds because the range is empty
            // whenever images is null.
            customImages = ArrayList((0 until (images?.length() ?: 0)).map { CustomImage(images!!.getJSONObject(it)) })
        }
    }

    class Builder(private val blockId: String, private val nextFrom: String?) {
        private var count = DEFAULT_COUNT

        fun count(count: Int) = apply { this.count = count }

        fun build() = AudioGetCatalogBlockById(blockId, nextFrom, count)
    }

    companion object {
        const val DEFAULT_COUNT = 30
    }
}
