/*
 * Requests one sticker pack by id with extended data and parses only the first element of items;
 * an empty items array makes getJSONObject(0) throw a JSONException.
 */
package com.vk.api.store

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.StickerStockItem
import org.json.JSONObject

/** store.getProducts (type stickers, by id, extended): the sticker pack [id] with its stickers. */
class StoreGetStickerStockItemById(id: Int) : ApiRequest<StickerStockItem>("store.getProducts") {
    init {
        param("type", "stickers")
        param("product_ids", id)
        param("extended", 1)
    }

    override fun parse(response: JSONObject): StickerStockItem =
        StickerStockItem.parse(response.getJSONObject("response").getJSONArray("items").getJSONObject(0))
}
