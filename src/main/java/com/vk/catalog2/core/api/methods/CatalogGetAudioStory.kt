/*
 * Builds the request for the story editor's music catalog and reads the answer itself into a
 * CatalogCatalog. It reads the same layout that CatalogParser.parseCatalog reads.
 */
package com.vk.catalog2.core.api.methods

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.blocks.UIBlockList
import org.json.JSONObject

/**
 * catalog.getAudioStory: the music catalog of the story editor (its blocks of tracks), from the
 * [index]-th block on; [apiParams] are the catalog's own (its ref), [extended] asks for the blocks' tracks.
 */
class CatalogGetAudioStory(apiParams: Map<String, String>, extended: Boolean, index: Int) :
    ApiRequest<CatalogResponse<CatalogCatalog>>("catalog.getAudioStory") {
    init {
        // Each entry of apiParams becomes a parameter as it is; an empty map adds none.
        apiParams.forEach { (key, value) -> param(key, value) }
        // Sent as 1 only when extended is true; false leaves the parameter out.
        if (extended) param("extended", 1)
        // Unlike the other catalog requests, start_from here is a number, not a next_from string.
        param("start_from", index)
    }

    override fun parse(response: JSONObject): CatalogResponse<CatalogCatalog> {
        val catalog = response.getJSONObject("response").getJSONObject("catalog")
        val blocks = catalog.optJSONArray("blocks")
        // No blocks array gives an empty list, and a missing title gives null.
        val list = if (blocks == null) emptyList() else (0 until blocks.length()).map { UIBlockList.parse(blocks.getJSONObject(it)) }
        return CatalogResponse(CatalogCatalog(catalog.optString("title", null), list))
    }
}
