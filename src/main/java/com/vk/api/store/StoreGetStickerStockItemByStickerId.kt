/*
 * Sends the sticker id as sticker_id and also keeps it in a field, because parse passes it to
 * StickerStockItem.parse along with the response object.
 */
package com.vk.api.store

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.StickerStockItem
import org.json.JSONObject

/** store.getStockItemByStickerId: the pack that holds the sticker, with its stickers. */
class StoreGetStickerStockItemByStickerId(stickerId: Int) : ApiRequest<StickerStockItem>("store.getStockItemByStickerId") {
    private val stickerId = stickerId

    init {
        param("sticker_id", stickerId)
    }

    override fun parse(response: JSONObject): StickerStockItem =
        StickerStockItem.parse(response.getJSONObject("response"), stickerId)
}
