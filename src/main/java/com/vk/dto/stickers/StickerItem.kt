package com.vk.dto.stickers

/** A sticker of a pack: its id, its pictures by size and, for an animated one, its animation. */
class StickerItem(@get:JvmName("id") val id: Int, private val images: Map<Int, String>, val animationUrl: String?) {

    fun getId(): Int = id

    /** The picture of the smallest size at least [size] px wide (the largest there is if none is). */
    fun getImageUrl(size: Int): String? =
        images.entries.sortedBy { it.key }.firstOrNull { it.key >= size }?.value ?: images.entries.maxByOrNull { it.key }?.value
}
