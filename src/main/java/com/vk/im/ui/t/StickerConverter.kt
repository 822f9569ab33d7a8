/*
 * Converts a sticker item into the engine's AttachSticker attachment and copies its plain and
 * background image sets into ImageLists. The caller's localId becomes productId, while the item id
 * fills both the sticker id and the attach id.
 */
package com.vk.im.ui.t

import com.vk.dto.common.NotificationImage
import com.vk.dto.stickers.StickerAnimation
import com.vk.dto.stickers.StickerItem
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.y.StickerReferrer

internal object StickerConverter {
    /**
     * Throws if the item has no image or no background image. A missing animation becomes an empty
     * StickerAnimation, and a null referrer becomes StickerReferrer.emptyReferrer().
     */
    fun toAttachSticker(localId: Int, item: StickerItem, referrer: String? = null): AttachSticker {
        val stickerImpl = Sticker(
                id = item.id,
                images = item.image!!.toImageList(),
                imagesWithBg = item.imageBackground!!.toImageList(),
                animation = item.animation ?: StickerAnimation())
        return AttachSticker(
            id = item.id,
            productId = localId,
            sticker = stickerImpl,
            referrer = referrer ?: StickerReferrer.emptyReferrer()
        )
    }

    /**
     * Builds a new ImageList by mapping each imageInfos entry, in order, to an Image with the same
     * width and height. A null url becomes an empty string.
     */
    private fun NotificationImage.toImageList(): ImageList {
        return ImageList()
                .apply {
                    imageInfos.map {
                        Image(
                                width = it.width,
                                height = it.height,
                                url = it.url.orEmpty())
                    }.forEach { add(it) }
                }
    }
}
