/*
 * A sticker built either from API JSON through parse or from a map of width to URL through the
 * secondary constructor. Pictures are looked up by width through NotificationImage, and equals and
 * hashCode rest on the id plus the animation address.
 */
package com.vk.dto.stickers

import com.vk.dto.common.NotificationImage
import org.json.JSONObject

/**
 * A sticker of a pack: its id, its pictures by size (without and with a background) and, for an
 * animated one, its animation.
 */
class StickerItem(
    @get:JvmName("id") val id: Int,
    val image: NotificationImage?,
    val imageBackground: NotificationImage?,
    val animation: StickerAnimation? = null
) {

    /** A sticker known by its pictures' addresses by width. */
    constructor(id: Int, images: Map<Int, String>, animationUrl: String?) : this(
        id,
        NotificationImage(images.map { NotificationImage.ImageInfo(it.value, it.key, it.key) }),
        NotificationImage(images.map { NotificationImage.ImageInfo(it.value, it.key, it.key) }),
        if (animationUrl.isNullOrEmpty()) null else StickerAnimation(animationUrl)
    )

    /**
     * The property getter is renamed id() on the JVM, so this explicit getId does not clash with
     * it.
     */
    fun getId(): Int = id

    /**
     * The plain url is chosen, not url512; null when there is no animation.
     */
    val animationUrl: String? get() = animation?.getUrl(false)

    val isAnimated: Boolean get() = animation?.isAnimated() == true

    /** The picture of the smallest size at least [size] px wide (the largest there is if none is). */
    fun getImageUrl(size: Int): String? = image?.getImageByWidth(size)?.url

    override fun equals(other: Any?): Boolean = other is StickerItem && other.id == id && other.animationUrl == animationUrl

    /**
     * Uses only the id, which equal items always share.
     */
    override fun hashCode(): Int = id

    override fun toString(): String = "StickerItem(id=$id)"

    /**
     * parse takes sticker_id, falling back to id and then to 0, and gives no animation when
     * animation_url is absent or empty.
     */
    companion object {
        /** A sticker object of the API (sticker_id, images, images_with_background, animation_url). */
        @JvmStatic
        fun parse(json: JSONObject): StickerItem = StickerItem(
            json.optInt("sticker_id", json.optInt("id")),
            NotificationImage.parse(json.optJSONArray("images")),
            NotificationImage.parse(json.optJSONArray("images_with_background")),
            json.optString("animation_url").takeIf { it.isNotEmpty() }?.let { StickerAnimation(it) }
        )
    }
}
