/*
 * Catalog configuration for music stories: each page loads through the audio-story API request,
 * and each block is shown as a vertical paginated list. loadCatalog hands off to loadAudioStory,
 * which builds a CatalogGetAudioStory call from the configuration's API params and the block index
 * and exposes it as an Observable.
 */
package com.vk.music.stories

import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.VkCatalogConfiguration
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogSection
import com.vk.catalog2.core.api.methods.CatalogGetAudioStory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogPaginatedListViewHolder
import com.vk.catalog2.core.holders.containers.VerticalListVh
import com.vk.catalog2.core.presenters.CatalogPaginationListPresenter
import com.vk.lists.PaginationHelper

import io.reactivex.Observable

class MusicStoriesCatalogConfiguration : VkCatalogConfiguration(0, "") {

    companion object {}

    override fun createBlockViewHolder(
        block: UIBlock,
        entryPointParams: CatalogEntryPointParams,
        presenter: CatalogPaginationListPresenter<CatalogResponse<CatalogSection>>
    ): CatalogPaginatedListViewHolder {
        // The pagination helper is built from the same presenter that the holder receives, so both
        // page through one list.
        return VerticalListVh(this, PaginationHelper.createWithStartFrom(presenter), presenter, entryPointParams, false)
    }

    /** The catalog is the story editor's audio story, from its [offset]-th block. */
    override fun loadCatalog(offset: Int, from: String?): Observable<CatalogResponse<CatalogCatalog>> =
        loadAudioStory(offset, from ?: "")

    fun loadAudioStory(index: Int, ref: String): Observable<CatalogResponse<CatalogCatalog>> {
        // Only the API params and index shape the request; ref does not reach it.
        return CatalogGetAudioStory(getApiParams(), true, index).toObservable()
    }
}
