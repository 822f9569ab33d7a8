/*
 * Turns catalog answers into catalog, section and block objects. All three share one block reader,
 * so every block goes through UIBlockList.parse.
 */
package com.vk.catalog2.core.api

import com.vk.catalog2.core.api.dto.CatalogBlock
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.blocks.UIBlockList
import org.json.JSONObject

/** Reads the catalog's answers: a catalog, one of its sections, one of its blocks. */
class CatalogParser {
    private fun blocks(json: JSONObject): List<UIBlockList> {
        // No blocks array gives an empty list; the blocks keep the server's order.
        val blocks = json.optJSONArray("blocks") ?: return emptyList()
        return (0 until blocks.length()).map { UIBlockList.parse(blocks.getJSONObject(it)) }
    }

    /** {catalog: {title, blocks}} */
    fun parseCatalog(response: JSONObject): CatalogCatalog {
        // getJSONObject throws JSONException if the answer has no catalog, instead of returning an
        // empty catalog.
        val catalog = response.getJSONObject("catalog")
        return CatalogCatalog(catalog.optString("title", null), blocks(catalog))
    }

    /** {section: {id, title, blocks, next_from}} */
    fun parseSection(response: JSONObject): CatalogSection {
        val section = response.getJSONObject("section")
        // A missing id reads as an empty string, and a missing title or next_from as null. A null
        // nextFrom means there is no further page.
        return CatalogSection(section.optString("id"), section.optString("title", null), blocks(section), section.optString("next_from", null))
    }

    /** {block: {...a block, next_from}} */
    fun parseBlock(response: JSONObject): CatalogBlock {
        val block = response.getJSONObject("block")
        return CatalogBlock(UIBlockList.parse(block), block.optString("next_from", null))
    }
}
