/*
 * A store pack parsed from JSON by parse, with lookups of its stickers by id; parse does not fill
 * referrer.
 */
package com.vk.dto.stickers

import org.json.JSONObject

/**
 * A sticker pack of the store (its product): id, title, its stickers. [stickerId] is the sticker
 * it was asked for by (store.getStockItemByStickerId), 0 otherwise.
 */
class StickerStockItem(
    val id: Int,
    val title: String,
    val stickers: List<StickerItem>,
    val stickerId: Int = 0
) {

    /** Where the pack was found ("store" ...), for the statistics of its purchase. */
    var referrer: String? = null

    /**
     * The first sticker with that id, null when the pack lacks it.
     */
    fun findSticker(stickerId: Int): StickerItem? = stickers.firstOrNull { it.id == stickerId }

    /** The animation's address of the pack's sticker [stickerId], null for a still one. */
    fun getAnimationUrl(stickerId: Int): String? = findSticker(stickerId)?.animationUrl

    companion object {
        /** A product of the API ({id, title, stickers: {items: [...]}}). */
        @JvmStatic
        @JvmOverloads
        fun parse(json: JSONObject, stickerId: Int = 0): StickerStockItem {
            // Stickers may come as an object holding items or as a plain array; optJSONObject
            // returns null for an array, so the second lookup catches that case.
            val items = json.optJSONObject("stickers")?.optJSONArray("items") ?: json.optJSONArray("stickers")
            val stickers = (0 until (items?.length() ?: 0)).map { StickerItem.parse(items!!.getJSONObject(it)) }
            // getInt throws when id is missing; a missing title becomes empty.
            return StickerStockItem(json.getInt("id"), json.optString("title"), stickers, stickerId)
        }
    }
}
