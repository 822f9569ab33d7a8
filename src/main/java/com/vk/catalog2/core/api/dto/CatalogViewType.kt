/*
 * Maps the name of a block's server layout to how the block is shown, with LIST for any name it
 * does not know.
 */
package com.vk.catalog2.core.api.dto

/** How a catalog block is shown (the "layout" name of the server's block). */
enum class CatalogViewType(val key: String) {
    LIST("list"),
    MUSIC_TRACK_NO_COVER_CAROUSEL("music_chart_triple_stacked_slider"),
    MUSIC_TRACK_COMPACT_LIST("music_compact_list"),
    MUSIC_ARTIST_SLIDER("artist_slider"),
    INTERNAL_PLACEHOLDER("internal_placeholder"),
    BLOCKS_PLAIN("blocks_plain"),
    VH_TYPE_STICKER_PACK_VERTICAL_LIST("vertical_list"),
    VH_TYPE_STICKER_PACK_BANNER_VERTICAL_LIST("banner_vertical_list");

    /**
     * fromKey("artist_slider") gives MUSIC_ARTIST_SLIDER. Null, as for a block with no layout
     * object, gives LIST.
     */
    companion object {
        @JvmStatic
        fun fromKey(key: String?): CatalogViewType = values().firstOrNull { it.key == key } ?: LIST
    }
}
