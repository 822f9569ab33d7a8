/*
 * Wraps one sticker, plus whether it may play as an animation, into a list item for the delegating
 * adapter, with the sticker id as its item id.
 */
package com.vk.im.ui.components.stickers

import com.vk.dto.stickers.StickerItem
import com.vk.im.ui.views.adapter_delegate.ListItem

class StickerAdapterItems(
    val sticker: StickerItem,
    val canAnimate: Boolean
) : ListItem {

    override fun getItemId() = sticker.id

    /**
     * Two items are equal only when both the sticker and canAnimate match, so a change in
     * animation permission alone makes an item differ. hashCode mixes the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is StickerAdapterItems) return false

        if (sticker != other.sticker) return false
        if (canAnimate != other.canAnimate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sticker.hashCode()
        result = 31 * result + if (canAnimate) 1 else 0
        return result
    }

    override fun toString(): String {
        return "StickerViewItem(sticker=$sticker, canAnimate=$canAnimate)"
    }

}
