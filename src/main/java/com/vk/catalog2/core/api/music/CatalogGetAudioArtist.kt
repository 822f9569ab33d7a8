/*
 * Builds the request for an artist's page and reads the catalog in its answer into a
 * CatalogCatalog. It reads the same layout as CatalogParser.parseCatalog.
 */
package com.vk.catalog2.core.api.music

import com.vk.api.base.ApiRequest
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.blocks.UIBlockList
import org.json.JSONObject

/** catalog.getAudioArtist: the page of the artist [artistId]: who the artist is, then their tracks. */
class CatalogGetAudioArtist(ownerId: Int, artistId: String) : ApiRequest<CatalogResponse<CatalogCatalog>>("catalog.getAudioArtist") {
    init {
        // An owner id of 0 leaves owner_id out; artist_id is always sent.
        if (ownerId != 0) param("owner_id", ownerId)
        param("artist_id", artistId)
    }

    override fun parse(response: JSONObject): CatalogResponse<CatalogCatalog> {
        val catalog = response.getJSONObject("response").getJSONObject("catalog")
        val blocks = catalog.optJSONArray("blocks")
        // Missing blocks give an empty list. A missing response or catalog object throws
        // JSONException.
        val list = if (blocks == null) emptyList() else (0 until blocks.length()).map { UIBlockList.parse(blocks.getJSONObject(it)) }
        return CatalogResponse(CatalogCatalog(catalog.optString("title", null), list))
    }
}
