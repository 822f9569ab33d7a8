/*
 * Lists the packs of a sticker-store block as inflated rows in a vertical LinearLayout built in
 * code. bind rebuilds every row and wires its three actions to the lambdas passed in. The holder
 * itself does no buying, gifting or navigation.
 */
package com.vk.catalog2.core.holders.stickers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.dto.stickers.StickerStockItem
import com.vk.stickers.bridge.GiftData
import com.vtosters.lite.R

/**
 * A block of the sticker store as a vertical list of its packs: a pack's row opens it
 * ([openPack]), its buttons buy it ([buyPack]) or give it ([giftPack]; only where [giftData] is
 * the store's own list's).
 */
class StickerPackVerticalListItemVh(
    private val openPack: (Context, StickerStockItem) -> Unit,
    private val buyPack: (StickerStockItem) -> Unit,
    private val giftPack: (Context, StickerStockItem) -> Unit,
    private val giftData: GiftData
) : CatalogViewHolder {

    private var list: LinearLayout? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }.also { list = it }

    override fun bind(block: UIBlock) {
        // Does nothing before createView has made the list.
        val list = list ?: return
        list.removeAllViews()
        // A block that is not a UIBlockList gives an empty pack list.
        val packs = (block as? UIBlockList)?.stickerPacks.orEmpty()
        val inflater = LayoutInflater.from(list.context)
        for (pack in packs) {
            val row = inflater.inflate(R.layout.catalog_sticker_pack_item, list, false)
            row.findViewById<TextView>(R.id.sticker_pack_title).text = pack.title
            row.findViewById<TextView>(R.id.sticker_pack_count).text =
                row.resources.getQuantityString(R.plurals.stickers_pack_count, pack.stickers.size, pack.stickers.size)
            row.setOnClickListener { openPack(it.context, pack) }
            row.findViewById<View>(R.id.sticker_pack_buy).setOnClickListener { buyPack(pack) }
            row.findViewById<View>(R.id.sticker_pack_gift).apply {
                // giftData.inCatalog is the same for every row, so either all rows show the gift
                // button or none do.
                visibility = if (giftData.inCatalog) View.VISIBLE else View.GONE
                // The listener is set even while the button is hidden.
                setOnClickListener { giftPack(it.context, pack) }
            }
            list.addView(row)
        }
    }

    override fun unbind() {
        list?.removeAllViews()
    }
}
