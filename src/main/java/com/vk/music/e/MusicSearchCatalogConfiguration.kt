/*
 * Sets up the music search catalog screen. The base configuration is built with the source of the
 * SEARCH launch context. loadCatalog completes without emitting a response. createViewHolder
 * supplies a restyled placeholder for internal placeholders and a HeaderClearBlocksVh for plain
 * block lists, and passes every other case to the base class. The withSearchToolbar flag is
 * exposed through isWithSearchToolbar and kept across recreation by saveState and the Bundle
 * constructor.
 */
package com.vk.music.e

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.VkCatalogConfiguration
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.HeaderClearBlocksVh
import com.vk.catalog2.core.holders.common.PlaceholderVh
import com.vk.core.util.Screen
import com.vk.medianative.R
import com.vk.music.common.MusicPlaybackLaunchContext
import io.reactivex.Observable

class MusicSearchCatalogConfiguration(private val withSearchToolbar: Boolean)
    : VkCatalogConfiguration(0, MusicPlaybackLaunchContext.SEARCH.source) {
    /**
     * Bundle.getBoolean returns false when the key is absent, so a Bundle without it gives a
     * configuration without the search toolbar.
     */
    constructor(bundle: Bundle) : this(
        bundle.getBoolean("__MSC_CTLG_WITH_SEARCH_TOOLBAR__")
    )

    /**
     * Observable.empty completes at once with no item, whatever offset and from are.
     */
    override fun loadCatalog(offset: Int, from: String?): Observable<CatalogResponse<CatalogCatalog>> =
        Observable.empty<CatalogResponse<CatalogCatalog>>()

    override fun createViewHolder(
        dataType: CatalogDataType,
        viewType: CatalogViewType,
        block: UIBlock,
        params: CatalogEntryPointParams
    ): CatalogViewHolder {
        return when (dataType) {
            CatalogDataType.DATA_TYPE_EMPTY -> when (viewType) {
                // A PlaceholderVh is built on the events bus and then wrapped, so only its created
                // view is changed.
                CatalogViewType.INTERNAL_PLACEHOLDER -> SearchPlaceholderVh(PlaceholderVh(params.eventsBus()))
                else -> return super.createViewHolder(dataType, viewType, block, params)
            }
            CatalogDataType.DATA_TYPE_BLOCKS -> when (viewType) {
                // The holder gets both the events bus and the commands bus from params.
                CatalogViewType.BLOCKS_PLAIN -> HeaderClearBlocksVh(params.eventsBus(), params.commandsBus(),
                    2131558625)
                else -> return super.createViewHolder(dataType, viewType, block, params)
            }
            else -> super.createViewHolder(dataType, viewType, block, params)
        }
    }

    // Wraps the placeholder and restyles its icon and title
    private class SearchPlaceholderVh(private val placeholder: PlaceholderVh) : CatalogViewHolder {
        /**
         * Every bind and unbind overload is passed straight to the wrapped placeholder, so
         * createView is the only behaviour this wrapper changes.
         */
        override fun bind(block: UIBlock) = placeholder.bind(block)

        override fun bind(ui: UIBlock, sectionPosition: Int, position: Int) =
            placeholder.bind(ui, sectionPosition, position)

        override fun bind(ui: UIBlock, sectionPosition: Int) = placeholder.bind(ui, sectionPosition)

        override fun unbind() = placeholder.unbind()

        override fun createView(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? = placeholder.createView(inflater, parent, savedInstanceState).apply {
            // The lookups are typed as nullable, so a layout without one of these views simply
            // skips that restyling.
            findViewById<TextView?>(R.id.icon_tv)?.apply {
                // The hex literal does not fit in Int, so Kotlin types it as Long. toInt() keeps
                // its low 32 bits as the ARGB colour value.
                setTextColor(0xFF71757A.toInt())
                textSize = 14F
            }
            findViewById<TextView?>(R.id.title)?.apply {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    bottomMargin = Screen.dp(2)
                }
            }
        }
    }

    /**
     * The flag is read-only after construction.
     */
    fun isWithSearchToolbar(): Boolean = withSearchToolbar

    /**
     * The key must match the one the Bundle constructor reads, or a restored configuration falls
     * back to false.
     */
    override fun saveState(): Bundle = super.saveState().apply {
        putBoolean("__MSC_CTLG_WITH_SEARCH_TOOLBAR__", withSearchToolbar)
    }

}
