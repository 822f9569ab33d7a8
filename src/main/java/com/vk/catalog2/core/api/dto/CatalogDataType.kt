/*
 * Maps a block's data_type string from the server to a value, with NONE for any key it does not
 * know.
 */
package com.vk.catalog2.core.api.dto

/** What a catalog block holds ("data_type" of the server's block). */
enum class CatalogDataType(val key: String) {
    DATA_TYPE_MUSIC_TRACKS("music_audios"),
    DATA_TYPE_ARTIST("artist"),
    DATA_TYPE_EMPTY("empty"),
    DATA_TYPE_BLOCKS("blocks"),
    DATA_TYPE_STICKERS("stickers_packs"),
    DATA_TYPE_NONE("none");

    /**
     * fromKey("music_audios") gives DATA_TYPE_MUSIC_TRACKS; null or an unknown key gives
     * DATA_TYPE_NONE.
     */
    companion object {
        @JvmStatic
        fun fromKey(key: String?): CatalogDataType = values().firstOrNull { it.key == key } ?: DATA_TYPE_NONE
    }
}
