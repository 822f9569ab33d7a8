/*
 * View holder that shows one sticker either as an animation or as a static image. Taps on either
 * view go to the adapter's click callback. create inflates the item layout, and bind switches the
 * two views and loads content for the current item.
 */
package com.vk.im.ui.components.stickers

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.layoutInflater
import com.vk.dto.stickers.StickerItem
import com.vk.extensions.onClick
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.stickers.StickersConfig
import com.vk.stickers.views.VKStickerImageView
import com.vk.stickers.views.animation.VKAnimationView

class StickerVh(
        view: View,
        val callback: StickersAdapter.StickerClickCallback
) : ListItemViewHolder<StickerAdapterItems>(view) {

    companion object {
        fun create(parent: ViewGroup, callback: StickersAdapter.StickerClickCallback): StickerVh {
            val view = parent.context.layoutInflater().inflate(R.layout.vkim_stiker_vh, parent, false)
            return StickerVh(view, callback)
        }
    }

    private val imageSticker: VKStickerImageView = view.findViewById(R.id.sticker_image)
    private val animatedSticker: VKAnimationView = view.findViewById(R.id.animated_sticker)

    /**
     * Replaced on every bind. The click listeners set in init read it at tap time, so a recycled
     * holder reports its current sticker; bind must run before any tap is handled.
     */
    private lateinit var stickerItem: StickerItem

    init {
        imageSticker.onClick { callback.onStickerSelected(stickerItem) }
        animatedSticker.onClick { callback.onStickerSelected(stickerItem) }
    }

    override fun bind(item: StickerAdapterItems) {
        stickerItem = item.sticker

        val animationUrl = stickerItem.animationUrl
        // The tag is set on every bind so that code looking up by R.id.id sees the
        // current sticker id after recycling.
        itemView.setTag(R.id.id, stickerItem.id)
        // The animated view is used only when the URL is non-empty and the item allows animation;
        // otherwise the image at StickersConfig.IMAGE_SIZE is loaded. Both branches set both
        // visibilities because a recycled holder may have shown the other view.
        if (!TextUtils.isEmpty(animationUrl) && item.canAnimate) {
            imageSticker.visibility = View.GONE
            animatedSticker.visibility = View.VISIBLE
            animatedSticker.loadAnimation(animationUrl, true, stickerItem.id)
        } else {
            imageSticker.visibility = View.VISIBLE
            animatedSticker.visibility = View.GONE
            val sticker = stickerItem.getImageUrl(StickersConfig.IMAGE_SIZE)
            imageSticker.loadImage(sticker, stickerItem.id)
        }
    }
}
