/*
 * Requests the keyword dictionary with stickers_ids_only set to 0, then maps each dictionary entry
 * to a StickersDictionaryItem that holds its words and its parsed user stickers.
 */
package com.vk.api.store

import com.vk.api.base.ApiRequest
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickersDictionaryItem
import org.json.JSONObject

/** store.getStickersKeywords: the dictionary of words and the user's stickers suggested for them. */
class StoreGetStickersKeywords : ApiRequest<List<StickersDictionaryItem>>("store.getStickersKeywords") {
    init {
        param("stickers_ids_only", 0)
    }

    override fun parse(response: JSONObject): List<StickersDictionaryItem> {
        val dictionary = response.getJSONObject("response").getJSONArray("dictionary")
        return (0 until dictionary.length()).map { i ->
            val entry = dictionary.getJSONObject(i)
            // words must be present, or getJSONArray throws; a missing user_stickers only yields
            // an empty sticker list on the next lines.
            val words = entry.getJSONArray("words").let { w -> (0 until w.length()).map { w.getString(it) } }
            val stickers = entry.optJSONArray("user_stickers")
            StickersDictionaryItem(words, (0 until (stickers?.length() ?: 0)).map { StickerItem.parse(stickers!!.getJSONObject(it)) })
        }
    }
}
