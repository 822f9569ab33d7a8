/*
 * Gives the sticker store's screens one object for the whole process. Its navigator opens a pack
 * as an alert dialog with the pack's title and sticker count. Sending a gift and buying a pack
 * show only a toast saying buying is unavailable. getInstance returns the same instance every
 * time.
 */
package com.vk.stickers.bridge

import android.content.Context
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.util.ToastUtils
import com.vk.dto.gift.CatalogedGift
import com.vk.dto.stickers.StickerStockItem
import com.vtosters.lite.R

/**
 * What the sticker store's screens ask of the app: to open a pack, to give one as a gift, to buy
 * one. Buying and gifts are paid: the store's billing is a stand-in that answers unpaid, so a
 * purchase says it is not available and nothing is bought or sent (README "Stand-ins").
 */
class StickersBridge private constructor() {

    /** The store's screens' ways out. */
    interface Navigator {
        fun openStickerPack(context: Context, item: StickerStockItem, giftData: GiftData)

        fun sendGift(context: Context, userIds: Collection<Int>, gift: CatalogedGift, extra: String?, source: String)
    }

    private val navigator = object : Navigator {
        /** The pack: its title and how many stickers it has. */
        override fun openStickerPack(context: Context, item: StickerStockItem, giftData: GiftData) {
            // A pack of 24 stickers picks the plural form for 24 and fills it with 24. The OK
            // button only closes the dialog.
            VkAlertDialog.Builder(context)
                .setTitle(item.title)
                .setMessage(context.resources.getQuantityString(R.plurals.stickers_pack_count, item.stickers.size, item.stickers.size))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        /** A gift is paid in votes: with billing a stand-in, it is not sent. */
        override fun sendGift(context: Context, userIds: Collection<Int>, gift: CatalogedGift, extra: String?, source: String) {
            // Nothing is sent to any recipient; only the toast shows.
            ToastUtils.showToast(R.string.stickers_purchase_unavailable)
        }
    }

    fun getNavigator(): Navigator = navigator

    /** Buying [item]: with billing a stand-in that answers unpaid, nothing is bought. */
    fun buyStickerPack(item: StickerStockItem) {
        // Shows the same toast as a gift, and the pack stays unbought.
        ToastUtils.showToast(R.string.stickers_purchase_unavailable)
    }

    companion object {
        /**
         * Made as soon as the companion loads; the private constructor keeps it the only instance.
         */
        private val instance = StickersBridge()

        @JvmStatic
        fun getInstance() = instance
    }
}
