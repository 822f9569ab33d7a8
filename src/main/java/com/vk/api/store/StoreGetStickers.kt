/*
 * Requests the purchased sticker packs with extended data and maps every element of response.items
 * through StickerStockItem.parse, keeping the server's order; a missing items array throws a
 * JSONException rather than giving an empty list.
 */
package com.vk.api.store

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.StickerStockItem
import org.json.JSONObject

/** store.getProducts (type stickers, the user's own, extended): the user's sticker packs with their stickers. */
class StoreGetStickers : ApiRequest<List<StickerStockItem>>("store.getProducts") {
    init {
        param("type", "stickers")
        param("filters", "purchased")
        param("extended", 1)
    }

    override fun parse(response: JSONObject): List<StickerStockItem> {
        val items = response.getJSONObject("response").getJSONArray("items")
        return (0 until items.length()).map { StickerStockItem.parse(items.getJSONObject(it)) }
    }
}
