/*
 * Holds one block read from the server: what it holds, how it is shown, its title, and its tracks,
 * artist or sticker packs. parse reads every field leniently, so a block that lacks any of them
 * still parses, with default values.
 */
package com.vk.catalog2.core.blocks

import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.dto.music.Artist
import com.vk.dto.music.MusicTrack
import com.vk.dto.stickers.StickerStockItem
import org.json.JSONObject

/** A block of a catalog screen with its items: a list of tracks or an artist. */
class UIBlockList(
    blockId: String,
    val dataType: CatalogDataType,
    val viewType: CatalogViewType,
    val title: String?,
    val tracks: List<MusicTrack>,
    val artist: Artist?
) : UIBlock(blockId) {

    /** The block's sticker packs (a block of the sticker store). */
    var stickerPacks: List<StickerStockItem> = emptyList()

    companion object {
        // createEmpty gives a blank id and data type NONE, so VkCatalogConfiguration's
        // createViewHolder shows it with EmptyVh.
        @JvmStatic
        fun createEmpty() = UIBlockList("", CatalogDataType.DATA_TYPE_NONE, CatalogViewType.LIST, null, emptyList(), null)

        /** A block as the server gives it: id, data_type, layout.name, title, audios, artist. */
        @JvmStatic
        fun parse(json: JSONObject): UIBlockList {
            val audios = json.optJSONArray("audios")
            // No audios array gives no tracks; each entry becomes a MusicTrack.
            val tracks = if (audios == null) emptyList() else (0 until audios.length()).map { MusicTrack(audios.getJSONObject(it)) }
            // A missing data_type reads as an empty string and so as NONE. A missing layout gives
            // a null name and so LIST.
            return UIBlockList(
                json.optString("id"),
                CatalogDataType.fromKey(json.optString("data_type")),
                CatalogViewType.fromKey(json.optJSONObject("layout")?.optString("name")),
                json.optString("title", null),
                tracks,
                json.optJSONObject("artist")?.let { Artist(it) }
            ).also { block ->
                val packs = json.optJSONArray("sticker_packs")
                // Set only when the block has a sticker_packs array; otherwise stickerPacks stays
                // empty.
                if (packs != null) block.stickerPacks = (0 until packs.length()).map { StickerStockItem.parse(packs.getJSONObject(it)) }
            }
        }
    }
}
