/*
 * Configures the sticker store catalog for an optional set of gift recipients. The catalog,
 * section and block requests send a recipient id only when exactly one is set, and the catalog
 * request also sends the url. Opening a pack loads its stock item, tags it with the referrer
 * "store", pairs it with `GiftData` in `withGiftData`, and opens it through the `StickersBridge`
 * navigator. Gifting loads the gift for the sticker and sends it to every id. `saveState` writes
 * the url and the ids under private keys, which the `Bundle` constructor reads back.
 */
package com.vk.music.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import app.api.methods.stickers.StickersGetAvailableForGift
import com.vk.api.base.ApiRequest
import com.vk.api.base.ThrowableExt
import com.vk.api.gifts.GiftGetByStickerId
import com.vk.api.store.StoreGetStickerStockItemById
import com.vk.bridges.AuthBridge
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.VkCatalogConfiguration
import com.vk.catalog2.core.api.CatalogGetBlockItems
import com.vk.catalog2.core.api.CatalogGetSection
import com.vk.catalog2.core.api.dto.CatalogBlock
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.api.stickers.CatalogGetStickers
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.stickers.StickerPackVerticalListItemVh
import com.vk.core.extensions.withProgress
import com.vk.dto.stickers.StickerStockItem
import com.vk.stickers.bridge.GiftData
import com.vk.stickers.bridge.StickersBridge
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Collections

/**
 * Owner id 0 is passed to the base configuration.
 */
class StickersCatalogConfiguration(
    private val giftUserIds: Collection<Int>,
    private val url: String?,
    ref: String?
) : VkCatalogConfiguration(0, ref) {

    /**
     * Restores from a `saveState` bundle. Missing ids become an empty list, and ref is read under
     * the literal key "ref".
     */
    constructor(bundle: Bundle) : this(
        bundle.getIntegerArrayList(SIS_GIFT_USER_IDS)?.toList().orEmpty(),
        bundle.getString(SIS_URL),
        bundle.getString("ref")
    )

    @Volatile
    private var loadedGiftUsers: Collection<Int>? = null

    /**
     * Example: pack 5 with giftable ids [3, 5] gives `GiftData({target}, false)`; with giftable
     * ids [3] the recipient list is empty.
     */
    private fun createGiftData(storeItemId: Int, targetId: Int, storeIds: Collection<Int>): GiftData {
        // The pack can be gifted to the target only if it is among the packs available for gifting
        return if (storeIds.contains(storeItemId)) {
            GiftData(setOf(targetId), false)
        } else {
            GiftData(Collections.emptyList(), false)
        }
    }

    /**
     * Chooses the gift data by the number of recipients. No ids gives `FOR_ALL`. Two or more ids
     * give all ids. A single id that is the current user gives `FOR_ALL`. Any other single id gets
     * a check of each pack against that user's giftable list, fetched once and then cached.
     */
    private fun withGiftData(observable: Observable<StickerStockItem>): Observable<StickerGiftPair> {
        // The referrer is set as a side effect on each item before it is mapped.
        val taggedItems = observable.doOnNext(StockItemStoreTagger)
        return when {
            giftUserIds.isEmpty() -> taggedItems.map(ForAllGiftMapper)
            giftUserIds.size > 1 -> taggedItems.map { StickerGiftPair(it, GiftData(giftUserIds, false)) }
            else -> {
                val targetId = giftUserIds.iterator().next()
                // Example: with `giftUserIds` [7] and current user 7, the result is the `FOR_ALL`
                // mapping and no giftable-pack request is made.
                if (targetId == AuthBridge.get().getUserId()) {
                    taggedItems.map(SelfGiftMapper)
                } else {
                    // The field is read once into a local, so a concurrent write cannot change it
                    // between the null check and its use.
                    val cachedIds = loadedGiftUsers
                    if (cachedIds != null) {
                        taggedItems.map(GiftDataMapper(cachedIds, this, taggedItems, targetId))
                    } else {
                        // Packs available for gifting are loaded once and then reused
                        val single = StickersGetAvailableForGift(targetId).toObservable()
                            .doOnNext {
                                loadedGiftUsers = it
                            }
                        // `zipWith` pairs the first id list with the first item, so nothing emits
                        // until both requests have answered. Example: ids [5] and item 5 give
                        // `GiftData({targetId}, false)`.
                        single.zipWith(taggedItems, BiFunction<List<Int>, StickerStockItem, StickerGiftPair> { ids, item ->
                            StickerGiftPair(item, createGiftData(item.id, targetId, ids))
                        })
                    }
                }
            }
        }
    }

    override fun createViewHolder(
        type: CatalogDataType,
        viewType: CatalogViewType,
        block: UIBlock,
        args: CatalogEntryPointParams
    ): CatalogViewHolder {
        return when (type) {
            CatalogDataType.DATA_TYPE_STICKERS -> {
                // These three callbacks are handed to the list item holder, which decides when
                // each one runs.
                val openStickerPackAction: (Context, StickerStockItem) -> Unit = { context, item ->
                    openStickerPackById(context, item.id)
                }

                val buyStickerPackAction: (StickerStockItem) -> Unit = {
                    super.buyStickerPack(args.getStickersBridge(), it)
                }
                val giftStickerPackAction: (Context, StickerStockItem) -> Unit = { context, item ->
                    sendGiftForSticker(context, item)
                }

                when (viewType) {
                    // Only the two vertical list view types get the custom holder. Here `GiftData`
                    // is built with the flag true, whereas `withGiftData` uses false.
                    CatalogViewType.VH_TYPE_STICKER_PACK_VERTICAL_LIST,
                    CatalogViewType.VH_TYPE_STICKER_PACK_BANNER_VERTICAL_LIST -> {
                        StickerPackVerticalListItemVh(openStickerPackAction, buyStickerPackAction, giftStickerPackAction, GiftData(giftUserIds, true))
                    }
                    else -> super.createViewHolder(type, viewType, block, args)
                }
            }
            else -> super.createViewHolder(type, viewType, block, args)
        }
    }

    /** The store's catalog: its [offset]-th section first. */
    override fun loadCatalog(offset: Int, from: String?): Observable<CatalogResponse<CatalogCatalog>> =
        getStickersCatalog(offset, from)

    fun getStickersCatalog(
        section: Int,
        from: String?
    ): Observable<CatalogResponse<CatalogCatalog>> {
        // `singleOrNull` gives the id only for exactly one recipient, and null for none or
        // several.
        return CatalogGetStickers(
            getCatalogParser(),
            from,
            section = section,
            giftUserId = giftUserIds.singleOrNull(),
            url = url
        ).toObservable()
    }

    fun getSectionCatalog(
        sectionId: String?,
        from: String?
    ): Observable<CatalogResponse<CatalogSection>> {
        // Like the catalog request, this sends a recipient only when `giftUserIds` has exactly one
        // id.
        return CatalogGetSection(
            getCatalogParser(),
            sectionId,
            from,
            giftUserIds.singleOrNull(),
            20
        ).toObservable()
    }

    /**
     * The subscription is not kept, hence the `CheckResult` suppression. Errors are only logged.
     */
    @SuppressLint("CheckResult")
    protected fun openStickerPackById(context: Context, id: Int) {
        withGiftData(StoreGetStickerStockItemById(id).toObservable())
            .withProgress(context)
            .subscribe(Consumer {
                sendStickerPack(context, it)
            }, StickerErrorLogger)
    }

    @SuppressLint("CheckResult")
    protected fun sendGiftForSticker(context: Context, stickerStockItem: StickerStockItem) {
        // The gift is sent to every id in `giftUserIds`, with the source tag "stickers_store".
        GiftGetByStickerId(context, stickerStockItem.id).toObservable()
            .withProgress(context)
            .subscribe(Consumer {
                StickersBridge.getInstance().getNavigator().sendGift(context, giftUserIds, it.gift, it.extra, "stickers_store")
            }, GiftErrorLogger)
    }

    private fun sendStickerPack(context: Context, it: StickerGiftPair) {
        StickersBridge.getInstance().getNavigator().openStickerPack(context, it.stickerItem, it.giftData)
    }

    fun getBlockItems(blockId: String?, from: String?): Observable<CatalogResponse<CatalogBlock>> {
        // A null block id is sent as an empty string.
        return CatalogGetBlockItems(
            getCatalogParser(),
            blockId.orEmpty(),
            from,
            giftUserId = giftUserIds.singleOrNull()
        ).toObservable()
    }

    override fun saveState(): Bundle {
        val bundle = super.saveState()
        bundle.putString(SIS_URL, url)
        // Copied into an `ArrayList` because `Bundle` stores integer lists only as `ArrayList`.
        bundle.putIntegerArrayList(SIS_GIFT_USER_IDS, ArrayList(giftUserIds))
        return bundle
    }

    /**
     * Holds a stock item together with the gift data its screen is opened with.
     */
    private class StickerGiftPair(val stickerItem: StickerStockItem, val giftData: GiftData)

    /**
     * Private bundle keys shared by `saveState` and the `Bundle` constructor.
     */
    companion object StickersCatalogUtil {
        private const val SIS_URL = "__STICKERS_CTLG_URL__"
        private const val SIS_GIFT_USER_IDS = "__STICKERS_CTLG_GIFT_USERS__"
    }

    private object StockItemStoreTagger : Consumer<StickerStockItem> {
        override fun accept(stickerItem: StickerStockItem) {
            stickerItem.referrer = "store"
        }
    }

    private object ForAllGiftMapper : Function<StickerStockItem, StickerGiftPair> {
        override fun apply(stickerItem: StickerStockItem): StickerGiftPair =
            StickerGiftPair(stickerItem, GiftData.FOR_ALL)
    }

    private object SelfGiftMapper : Function<StickerStockItem, StickerGiftPair> {
        override fun apply(stickerItem: StickerStockItem): StickerGiftPair =
            StickerGiftPair(stickerItem, GiftData.FOR_ALL)
    }

    /**
     * Uses the cached giftable ids, so no request is needed for this user's packs.
     */
    private class GiftDataMapper(
        private val availableIds: Collection<Int>,
        private val configuration: StickersCatalogConfiguration,
        observable: Observable<StickerStockItem>,
        private val userId: Int
    ) : Function<StickerStockItem, StickerGiftPair> {
        override fun apply(stickerItem: StickerStockItem): StickerGiftPair {
            return StickerGiftPair(stickerItem, configuration.createGiftData(stickerItem.id, userId, availableIds))
        }
    }

    /**
     * Logs failures from loading a pack, so the stream ends without opening anything.
     */
    private object StickerErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ThrowableExt.logError(throwable)
        }
    }

    /**
     * Logs failures from loading the gift, in which case no gift screen is opened.
     */
    private object GiftErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ThrowableExt.logError(throwable)
        }
    }
}
