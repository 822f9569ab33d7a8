/*
 * Feeds stickers to a delegating RecyclerView adapter. setStickers wraps each sticker with its
 * animation permission and replaces the list. getStickers returns the raw list last set, in the
 * same order as adapter positions.
 */
package com.vk.im.ui.components.stickers

import com.vk.dto.stickers.StickerItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.stickers.Stickers

class StickersAdapter(callback: StickersAdapter.StickerClickCallback) : DelegationAdapter() {
    interface StickerClickCallback {
        fun onStickerSelected(item: StickerItem)
    }

    private var items = emptyList<StickerItem>()

    init {
        // Stable ids come from StickerAdapterItems.getItemId, which is the sticker id.
        setHasStableIds(true)
        addDelegate(StickerAdapterItems::class.java) { parent ->
            StickerVh.create(parent, callback)
        }
    }

    /**
     * Checked only inside setStickers, so a later change to the global animation setting shows
     * only after the next setStickers call.
     */
    private fun canAnimate(item: StickerItem): Boolean {
        return item.isAnimated && Stickers.instance.isAnimationEnabled()
    }

    fun getStickers(): List<StickerItem> = items

    fun setStickers(items: List<StickerItem>) {
        this.items = items
        val m = ArrayList<ListItem>()
        for (item in items) {
            m += StickerAdapterItems(item, canAnimate(item))
        }
        setItems(m)
    }
}
