/*
 * Describes one catalog screen for an owner and the ref it was opened with: the requests it makes,
 * how its answers are read, and which view holder shows each block. Subclasses supply loadCatalog.
 * A page holder such as MusicArtistCatalogVh calls loadCatalog, then asks createViewHolder for a
 * holder for each block it gets back. The ref goes into the request factory, into the track
 * holders and into getApiParams, which sends it only when it is not empty. saveState writes the
 * owner and the ref into a Bundle, under keys that are private to the class.
 */
package com.vk.catalog2.core

import android.os.Bundle
import com.vk.catalog2.core.api.CatalogParser
import com.vk.catalog2.core.api.CatalogRequestFactory
import com.vk.dto.stickers.StickerStockItem
import com.vk.stickers.bridge.StickersBridge
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.holders.common.CatalogPaginatedListViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.presenters.CatalogPaginationListPresenter
import com.vk.lists.PaginationHelper
import com.vk.catalog2.core.holders.common.EmptyVh
import com.vk.catalog2.core.holders.music.MusicTracksVh
import io.reactivex.Observable

/**
 * A catalog screen that the server describes block by block ([loadCatalog]); each block is shown
 * by the holder [createViewHolder] picks for its data and view types (by default a list of tracks,
 * nothing for data it does not know).
 */
abstract class VkCatalogConfiguration(private val ownerId: Int, private val ref: String?) : CatalogConfiguration {

    override fun getOwnerId() = ownerId

    override fun getRef() = ref

    /**
     * A new factory is built on every call, each one carrying this screen's ref.
     */
    override fun getRequestFactory() = CatalogRequestFactory(ref)

    fun ownerId() = ownerId

    open fun createViewHolder(
        dataType: CatalogDataType,
        viewType: CatalogViewType,
        block: UIBlock,
        params: CatalogEntryPointParams
    ): CatalogViewHolder = when (dataType) {
        // Only tracks get a real holder here. Every other data type, NONE included, gets EmptyVh,
        // so a block this class cannot show takes no room. The view type and the block are not
        // used, but subclasses that override this method can choose by them.
        CatalogDataType.DATA_TYPE_MUSIC_TRACKS -> MusicTracksVh(params, ref)
        else -> EmptyVh()
    }

    /**
     * The holder of a section's [block] that loads page by page through [presenter]: one vertical
     * list, pulled to refresh.
     */
    open fun createBlockViewHolder(
        block: UIBlock,
        entryPointParams: CatalogEntryPointParams,
        presenter: CatalogPaginationListPresenter<CatalogResponse<CatalogSection>>
    ): CatalogPaginatedListViewHolder =
        VerticalListVh(this, PaginationHelper.createWithStartFrom(presenter), presenter, entryPointParams, true)

    /** How the screen's catalog answers are read. */
    fun getCatalogParser() = CatalogParser()

    /** Buys [item] through [bridge] (the store's billing). */
    fun buyStickerPack(bridge: StickersBridge, item: StickerStockItem) = bridge.buyStickerPack(item)

    /** The parameters every catalog request of the screen carries: where it was opened from. */
    fun getApiParams(): Map<String, String> = if (ref.isNullOrEmpty()) emptyMap() else mapOf("ref" to ref)

    /**
     * MusicArtistCatalogVh asks for the first page with offset 0 and from null.
     */
    abstract fun loadCatalog(offset: Int, from: String?): Observable<CatalogResponse<CatalogCatalog>>

    /** What the screen needs to be made again. */
    open fun saveState(): Bundle = Bundle().apply {
        putInt(KEY_OWNER_ID, ownerId)
        putString(KEY_REF, ref)
    }

    private companion object {
        const val KEY_OWNER_ID = "__CTLG_OWNER_ID__"
        const val KEY_REF = "__CTLG_REF__"
    }
}
